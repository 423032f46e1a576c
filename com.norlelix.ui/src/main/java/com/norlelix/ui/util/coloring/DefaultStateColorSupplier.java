/*
 * Maps order-state names to color schemes whose colors come from the config's color table under
 * symbolic keys. Each state gets one scheme object, registered under an English label, a French
 * label and a lower-case key, so all three spellings return the same instance. A scheme reads its
 * colors on every getter call rather than storing them, so it always shows what the table holds at
 * that moment. Only the new-order scheme returns a non-null blinking scheme, which is what lets
 * StateColorSupport register its control with a Blinker.
 */
package com.norlelix.ui.util.coloring;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;

public class DefaultStateColorSupplier implements StateColorSupplier, AmsterdamColors.StateConfig {

    /**
     * Returned as the background of the blinking scheme, so during the "on" phase that scheme
     * supplies a foreground color and a null background.
     */
    private static final Color TRANSPARENT = null; 
    private final AmsterdamConfig myConfig;
    private final HashMap<String, ColorScheme> colorSchemeMap;

    public DefaultStateColorSupplier(AmsterdamConfig config) {
        myConfig = config;
        // New order is the only state given a blink foreground key; every other state takes its
        // foreground from the default scheme.
        ColorScheme csNewOrder = buildColorSchemeBlinking("state.new-order.background", "state.new-order.blink.foreground");
        ColorScheme csAccepted = buildColorScheme("state.accepted.background");
        ColorScheme csRejected = buildColorScheme("state.rejected.background");
        ColorScheme csInDelivery = buildColorScheme("state.in-delivery.background");
        ColorScheme csDeliveryFailure = buildColorScheme("state.delivery.failure.background");
        ColorScheme csDelivered = buildColorScheme("state.delivered.background");
        colorSchemeMap = new HashMap<String, ColorScheme>();
        // The keys are exact, case-sensitive strings: "accepted" finds the accepted scheme, but
        // "ACCEPTED" falls through to the lookup's not-found branch.
        colorSchemeMap.put("New order", csNewOrder);
        colorSchemeMap.put("Nouvelle commande", csNewOrder);
        colorSchemeMap.put("new_order", csNewOrder);
        colorSchemeMap.put("Accepted", csAccepted);
        colorSchemeMap.put("Accept\u00e9", csAccepted);
        colorSchemeMap.put("accepted", csAccepted);
        colorSchemeMap.put("Rejected", csRejected);
        colorSchemeMap.put("Rejet\u00e9", csRejected);
        colorSchemeMap.put("rejected", csRejected);
        colorSchemeMap.put("In delivery", csInDelivery);
        colorSchemeMap.put("En livraison", csInDelivery);
        colorSchemeMap.put("in_delivery", csInDelivery);
        colorSchemeMap.put("Delivery failure", csDeliveryFailure);
        colorSchemeMap.put("Echec livraison", csDeliveryFailure);
        colorSchemeMap.put("delivery_failure", csDeliveryFailure);
        colorSchemeMap.put("Delivered", csDelivered);
        colorSchemeMap.put("Livr\u00e9", csDelivered);
        colorSchemeMap.put("delivered", csDelivered);
    }
    
    /**
     * Both names are captured by the anonymous classes, and the colors are resolved lazily through
     * myConfig at each call.
     */
    private ColorScheme buildColorSchemeBlinking(
            final String backgroundColorSymbolicName, 
            final String foregroundColorBlinkingSymbolicName) {
        return new DefaultColorScheme(){
            public Color getBackground() {
                return myConfig.getColors().get(backgroundColorSymbolicName);
            }
    
            // A new blinking scheme object is built on every call; its foreground falls back to
            // nothing else, coming only from the blink key.
            public ColorScheme getBlinkingScheme() {
                return new DefaultColorScheme(){
                    public Color getForeground() {
                        return myConfig.getColors().get(foregroundColorBlinkingSymbolicName);
                    }

                    public Color getBackground() {
                        return TRANSPARENT;
                    }

                };
            }
        };
    }

    private ColorScheme buildColorScheme(final String backgroundColorSymbolicName) {
        return new DefaultColorScheme(){
            public Color getBackground() {
                return myConfig.getColors().get(backgroundColorSymbolicName);
            }
        };
    }
        
    /**
     * Inner class, so every scheme can read myConfig; subclasses override only what differs, such
     * as the background key.
     */
    private class DefaultColorScheme implements ColorScheme{
        public Color getForeground() {
            return myConfig.getColors().get("state.default.foreground");
        }
        public Color getBackground() {
            return myConfig.getColors().get("state.default.background");
        }    
        public ColorScheme getBlinkingScheme() {
            return null;
        }
    }

    /**
     * A state name that was never registered, including null, gives the default scheme when the
     * flag is true and null when it is false. For example, "Pending" with false returns null.
     */
    public ColorScheme getStateColorScheme(String state, boolean orDefaultOneIfNotFound) {
        if (colorSchemeMap.containsKey(state)){
            return colorSchemeMap.get(state);
        }
        if (orDefaultOneIfNotFound) {
            return getDefaultColorScheme();
        }
        return null;
    }

    public ColorScheme getStateColorScheme(String state) {
        return getStateColorScheme(state, true);
    }

    /**
     * Returns a fresh instance on each call, so callers cannot rely on identity comparison with an
     * earlier default.
     */
    public ColorScheme getDefaultColorScheme() {
        return new DefaultColorScheme();
    }
        
}
