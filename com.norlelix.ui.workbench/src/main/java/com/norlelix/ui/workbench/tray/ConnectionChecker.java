/*
 * Shows a ConnectionDownPopup while the resource service reports a lost connection and the
 * ConnectionLostAlert preference is on. Connection events may arrive on any thread and are posted
 * to the SWT UI thread, where myIsConnectionDown and the popup change. A preference change
 * re-checks the popup against the remembered connection state, so turning the alert on during an
 * outage opens it at once. setResourceService moves both listeners to the new service and resets
 * the state.
 */
package com.norlelix.ui.workbench.tray;

import com.norlelix.resourcefw.service.ConnectionListener;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.config.UserPreferenceStore;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class ConnectionChecker
{
    private ResourceService myResourceService;
    private final ConnectionListener myConnectionListener;
    private ConnectionDownPopup myConnectionDownPopup;
    private final IPropertyChangeListener myPropertyChangeListener;
    /**
     * Tracked even while the preference is off, so the popup can still open if the alert is
     * switched on during an outage.
     */
    private boolean myIsConnectionDown;

    public ConnectionChecker()
    {
        myIsConnectionDown = false;

        myConnectionListener = new ConnectionListener()
        {
            @Override
            public void connectionLost()
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        onConnectionLost();
                    }
                });
            }

            @Override
            public void connectionRestored()
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        onConnectionRestored();
                    }
                });
            }
        };

        myPropertyChangeListener = new IPropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                if ("ConnectionLostAlert".equals(event.getProperty()))
                {
                    onPreferenceChange();
                }
            }
        };
    }

    private boolean isPreferenceOn()
    {
        return UserPreferenceStore.getInstance().getBoolean("ConnectionLostAlert");
    }

    private void onPreferenceChange()
    {
        if (isPreferenceOn())
        {
            if (myIsConnectionDown)
            {
                openPopup();
            }
        }
        else
        {
            closePopup();
        }
    }

    private void onConnectionLost()
    {
        myIsConnectionDown = true;

        if (!isPreferenceOn())
        {
            return;
        }

        openPopup();
    }

    private void onConnectionRestored()
    {
        myIsConnectionDown = false;

        closePopup();
    }

    /**
     * Opening and closing both check the field first, so repeated lost or restored events keep at
     * most one popup open.
     */
    private void closePopup()
    {
        if (myConnectionDownPopup != null)
        {
            myConnectionDownPopup.close();
            myConnectionDownPopup = null;
        }
    }

    private void openPopup()
    {
        if (myConnectionDownPopup == null)
        {
            myConnectionDownPopup = new ConnectionDownPopup();
            myConnectionDownPopup.open();
        }
    }

    /**
     * Passing null only detaches from the old service and the preference store; in every case the
     * down state is cleared and any open popup closed before the new service is attached.
     */
    public void setResourceService(ResourceService resourceServiceRef)
    {
        if (myResourceService != null)
        {
            myResourceService.removeConnectionListener(myConnectionListener);
            UserPreferenceStore.getInstance().removePropertyChangeListener(myPropertyChangeListener);
        }

        myIsConnectionDown = false;
        closePopup();

        myResourceService = resourceServiceRef;

        if (myResourceService != null)
        {
            myResourceService.addConnectionListener(myConnectionListener);
            UserPreferenceStore.getInstance().addPropertyChangeListener(myPropertyChangeListener);
        }
    }
}
