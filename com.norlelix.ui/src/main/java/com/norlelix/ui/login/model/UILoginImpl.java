/*
 * Runs a login against the resource service on a background thread and reports progress and the
 * final outcome to a UILoginCallback. login() saves the preferences and starts a LoginThread. That
 * thread runs the service's login sequence, stores the root shop and related global state, then
 * blocks on a synchronous read of unseen orders before reporting success. A watchdog thread logs
 * journal details if the login takes longer than 30 seconds. interrupt() uses a separate thread
 * that interrupts the running login and reports the interruption at once.
 */
package com.norlelix.ui.login.model;

import com.norlelix.model.datatypes.TransportException;
import com.norlelix.resourcefw.asyncresources.IOrders;
import com.norlelix.resourcefw.asyncresources.IResource;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.listeners.operation.OperationListener;
import com.norlelix.resourcefw.creation.OperationResult;
import com.norlelix.resourcefw.service.LoginListener;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.resourcefw.service.WorkflowStateUtil;
import com.norlelix.ui.Activator;
import com.norlelix.ui.config.PeppershopConfiguration;
import com.norlelix.ui.order.EarliestOrderFinder;
import com.norlelix.util.Globals;
import com.norlelix.util.Journal;
import com.norlelix.util.LogUtil;

public class UILoginImpl implements UILogin {
	   
   /* text messages */
   private static final String INVALID_LOGIN_OR_PASSWORD = Messages.getString ("UILoginImpl.error.InvalidLoginOrPassword"); //$NON-NLS-1$
   private static final String INTERRUPTED_MESSAGE = Messages.getString("UILoginImpl.error.interrupted");
   private static final String NETWORK_PROBLEM = Messages.getString ("UILoginImpl.error.NetworkProblem"); //$NON-NLS-1$
   
   /** Constant used as a key to put and retrieve actual login value from application globals */
   public static final String LOGIN_GLOBALS = "Login"; //$NON-NLS-1$
   /** Constant used as a key to put and retrieve actual password value from application globals */
   public static final String PASSWORD_GLOBALS = "password"; //$NON-NLS-1$
   private static final String LOGIN_PREFERENCE_NAME = "UILogin.login"; //$NON-NLS-1$
   private static final String PASSWORD_PREFERENCE_NAME = "UILogin.password"; //$NON-NLS-1$
   private static final String REMEMBER_PREFERENCE_NAME = "UILogin.remember"; //$NON-NLS-1$
   /** How much progress left to be made after ResourceService and UILogin.login() are finished */
   private static final double PROGRESS_READ_UNSEEN_ORDERS_SHARE = 0.1;
   /** How much of the total progress resource service shall do. 
    * Remainder goes for read orders */
   private static final double PROGRESS_MODEL_SHARE = 1d - PROGRESS_READ_UNSEEN_ORDERS_SHARE;
   /**
    * Full progress
    */
   private static final double PROGRESS_FULL = 1d;

   private final ResourceService myResourceService;

   /**
    * Set by login(), cleared once a result is delivered, and read by InterruptThread to find the
    * login to stop.
    */
   private LoginThread myLoginThread = null;
   
	/**
	 * Shared by the login and interrupt threads; it only logs the exception, so a thread dying
	 * this way sends no callback.
	 */
	private ExceptionHandler exceptionHandler = new ExceptionHandler();

	/**
	 * True from login() until any loginFinished report, including the one sent by an interrupt.
	 */
	private boolean myLoggingIn = false;
   
   /** Helper class that wraps thread with callback interface UILoginCallback */
   private class ThreadWithCallback extends Thread implements UILoginCallback {
      private UILoginCallback myLoginCallback;
      public ThreadWithCallback(UILoginCallback callback) {
         myLoginCallback = callback;
      }
      @Override
      public void loginFinished(LoginResult result,
            boolean error, String message) {
    	 // Cleared before delegating, so the callback already sees isLoggingIn() as false.
    	 myLoggingIn = false;
         myLoginCallback.loginFinished(result, error, message);
      }
      @Override
      public void loginProgressed(double share) {
         myLoginCallback.loginProgressed(share);
      }
   }
   /** Implements UILogin.login() */
   private class LoginThread extends ThreadWithCallback {
      private String myLogin;
      private String myPassword;
      private boolean myFinished = false;
      private String message;
      private LoginWatchDogThread watchDog;

      public LoginThread(UILoginCallback loginCallback, String login, String password) {
         super(loginCallback);
         myLogin = login;
         myPassword = password;
         setUncaughtExceptionHandler(exceptionHandler);
      }
      
      /**
       * Returns the previous flag and sets it, so the first caller gets false and every later
       * caller gets true.
       */
      public synchronized boolean isFinished() {
    	  boolean result = myFinished;
    	  myFinished = true;
		return result;
      }

     @Override
      public void run() {
    	 // Started before the login sequence so the timeout covers the whole sequence.
    	 watchDog = new LoginWatchDogThread();
    	 watchDog.start();
         try {
        	 // Bad credentials and an unknown shop both end with the invalid-login error, while an
        	 // interrupt ends without the error flag but with the interrupted message.
        	 Runnable loginRunner = myResourceService.getLoginSequence(myLogin, myPassword, "shops", new LoginListener() {
				public void onBadCredentials() {
					onLoginFinished(null, true, INVALID_LOGIN_OR_PASSWORD);
				}

				public void onFailure(Throwable e) {
					processError(e);
				}

				public void onProgress(double part) {
					loginProgressed(part);
				}

				public void onLogin(IShop rootShop) {
					onLoginFinished(rootShop,false,null);
				}

				public void onShopNotFound() {
					onLoginFinished(null, true, INVALID_LOGIN_OR_PASSWORD);			
				}

				public void onInterrupt() {
					onLoginFinished(null, false, INTERRUPTED_MESSAGE);
				}
        	 });
        	 // Runs on this thread, so exceptions thrown directly by the sequence reach the catch
        	 // below.
        	 loginRunner.run();
         } catch (Throwable e) {
			processError(e);
         }
      }
     
     private void processError(Throwable e) {
  		LogUtil.error("Error on login", e);
  		String message = e.getMessage();
  		
  		// Only the direct cause is checked: a wrapped TransportException yields the network
  		// message, otherwise the exception's own message is used, which may be null.
  		if (e.getCause() != null && e.getCause() instanceof TransportException) {
  			message = NETWORK_PROBLEM;
  			
  		}
  					
  		onLoginFinished(null, true, message);
	 }
     
     private void onLoginFinished(IShop shop, boolean error, String message) {
    	 // Stops the watchdog so no timeout report follows an outcome.
    	 if (this.watchDog.isAlive()) {
    		 this.watchDog.interrupt();
    	 }
    	 // An interrupted thread reports nothing here, because InterruptThread sends its own
    	 // report.
    	 if (!isInterrupted()) {
    		 this.message = message;
    		 if (error || shop == null) {
    			 notifyLoginFinished(null, error, this.message);
    		 } else {
    			 // Root shop, globals, workflow states and configuration are all set before unseen
    			 // orders are read, so that read runs against the new shop.
    			 final LoginResultImpl result = new LoginResultImpl(shop);
    			 myResourceService.setRootShop(shop);
    			 Globals.setValue(LOGIN_GLOBALS, myLogin);
    			 Globals.setValue(PASSWORD_GLOBALS, myPassword);
    			 WorkflowStateUtil.initialize(shop.getWorkflowStates().getItems());
    			 PeppershopConfiguration.getInstance().reset(shop.getPeppershopConfiguration());
    			 
    			 try {
    				 synchronized (this) {
    					 SyncReader<IOrders> reader = new SyncReader<IOrders>() {
    						 @Override
    						 protected void doRead(OperationListener<IOrders> listener) {
    							 myResourceService.readUnseenOrders(shop, EarliestOrderFinder.REQUIRED_INCLUDE_STRING, listener);
    						 }
    					 };
    					 
    					 // The constructor has already blocked until the read answered. On failure
    					 // the reader stored the server's error text in this.message, and that
    					 // text is what the null branch reports.
    					 IOrders unseenOrders = reader.getResult();
    					 
    					 if (unseenOrders != null) {
    						 result.setUnseenOrders(unseenOrders);
    					 } else {
    						 notifyLoginFinished(null, true, this.message);
    						 return;
    					 }

    					 // Calls super to skip the 0.9 scaling, so exactly 1.0 is reported.
    					 super.loginProgressed(PROGRESS_FULL);
    				 }
    			 } catch (InterruptedException e) {
    				 // this shouldn't normally happen anyway
    				 Thread.currentThread().interrupt();
    				 // Interrupted while waiting: restores the flag and returns without reporting.
    				 return;
    			 }
    			 notifyLoginFinished(result, false, this.message);
    		 }
    	 }
     }
     
     private void notifyLoginFinished(LoginResult loginResult, boolean error,
    		String message) {
    	// Forwards the result and clears isLoggingIn, then drops the reference so a later
    	// interrupt() no longer targets this thread.
    	loginFinished(loginResult, error, message);
		myLoginThread = null;
	
	}
     
     /** Reads a resource and blocks until the read operation has reported back */
     private abstract class SyncReader<T extends IResource> {
    	private T myResult = null;
 	 	public SyncReader() throws InterruptedException {
 	 			// Because the mutex is held from before doRead until wait() releases it, a
 	 			// listener running on another thread can notify only after the wait has begun.
 	 			final Object mutex = new Object();
 	 			synchronized(mutex) {
 	 				doRead(new OperationListener<T>() {
 	 					@Override
 	 					public void onRead(T t, String includeString, OperationResult result) {
 	 						try {
	 	 						if (result.isSuccess()) {
	 	 							myResult = t;
	 	 						} else {
	 	 							// Writes the enclosing LoginThread's message field, which
	 	 							// onLoginFinished then reports.
	 	 							message = result.getServerCallResult().getErrorMessage();
	 	 						}
 	 						} finally {
	 	 						synchronized(mutex) {
	 	 							mutex.notify();
	 	 						}
 	 						}
 	 					}
 	 				});
 	 				mutex.wait();
 	 			}
 	 	}
 	 	public T getResult() {
 	 		return myResult;
 	 	}
 	 	protected abstract void doRead(OperationListener<T> listener);
 	 }
     @Override
     public void loginProgressed(double share) {
         // Scales service progress into the model share, for example 0.5 becomes 0.45.
         super.loginProgressed(share * PROGRESS_MODEL_SHARE);
      }
   }
   /** Thread that principally has to interrupt loginThread */
   private class InterruptThread extends ThreadWithCallback {
      public InterruptThread(UILoginCallback loginCallback) {
         super(loginCallback);
         setUncaughtExceptionHandler(exceptionHandler);
      }
      
      @Override
      public void run() {
         // Reads the field once because notifyLoginFinished may null it concurrently.
         LoginThread loginThread = myLoginThread;
         if (loginThread != null) {
            loginThread.interrupt();
         }
         // Reports the interruption immediately without the error flag, whether or not a login was
         // running.
         loginFinished(null, false, INTERRUPTED_MESSAGE);
      }
   }

   public UILoginImpl(ResourceService resourceService) {
      super();
      myResourceService = resourceService;
   }

   @Override
   public String getLogin() {
      return Activator.getInstance().getPreferenceStore().getString(LOGIN_PREFERENCE_NAME); 
   }

   @Override
   public String getPassword() {
      return Activator.getInstance().getPreferenceStore().getString(PASSWORD_PREFERENCE_NAME);
   }

   @Override
   public boolean getRemember() {
      return Activator.getInstance().getPreferenceStore().getBoolean(REMEMBER_PREFERENCE_NAME);
   }

   private void setLogin(String login) {
      Activator.getInstance().getPreferenceStore().setValue(LOGIN_PREFERENCE_NAME, login);
   }

   private void setPassword(String password) {
      Activator.getInstance().getPreferenceStore().setValue(PASSWORD_PREFERENCE_NAME, password);
   }

   private void setRemember(boolean remember) {
      Activator.getInstance().getPreferenceStore().setValue(REMEMBER_PREFERENCE_NAME, remember);
   }

   @Override
   public void interrupt(final UILoginCallback uiLoginCallback) {
      new InterruptThread(uiLoginCallback).start();
   }
    
   @Override
   public void login(final String login, final String password, final boolean remember,
         final UILoginCallback uiLoginCallback) {
	   myLoggingIn = true;
      setRemember(remember);
      setLogin(login);
      // The password is persisted only when remember is set, otherwise it is stored as empty; the
      // thread still gets the real password.
      setPassword(remember ? password : ""); //$NON-NLS-1$
      myLoginThread =  new LoginThread(uiLoginCallback, login, password); 
      myLoginThread.start();
   }

   public boolean isLoggingIn() {
	return myLoggingIn;
   }
   
   private class ExceptionHandler implements Thread.UncaughtExceptionHandler {

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LogUtil.error("Error in thread " + t, e);
			}
			   
   }
   
   private class LoginResultImpl implements LoginResult {
	private final IShop myShop;
	private IOrders myUnseenOrders;
	private final boolean myFranchise;

	public LoginResultImpl(IShop shop) {
		myShop = shop;
		// Fixed at construction from whether the shop has a franchise.
		myFranchise = (myShop.getFranchise() != null);
	}
	public void setUnseenOrders(IOrders orders) {
		myUnseenOrders = orders;
	}
	@Override
	public IShop getShop() {
		return myShop;
	}

	@Override
	public IOrders getUnseenOrders() {
		return myUnseenOrders;
	}

	@Override
	public boolean isFranchise() {
        return myFranchise;
    }
   }
   
   private class LoginWatchDogThread extends Thread {
	   /**
	    * 30 * 1000 ms = 30 seconds.
	    */
	   private static final int TIMEOUT = 30*1000;
	   private static final String MARKER = "LOGIN";
	   public LoginWatchDogThread() {
		   // Daemon, so the sleeping watchdog does not keep the JVM alive.
		   setDaemon(true);
		   setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			   public void uncaughtException(Thread t, Throwable e) {
				   LogUtil.error("Error in login watchdog", e);
			   }
		   });
	   }
	   
	   @Override
	   public void run() {
		   try {
			   // Marks the journal at the start; after a full timeout it freezes the marked
			   // section and logs it as fatal.
			   Journal.getInstance().setMarker(MARKER);
			   Thread.sleep(TIMEOUT);
			   Journal.getInstance().freezeMarker(MARKER);
			   LogUtil.fatal("Can't login after 30 seconds. Details: " + Journal.getInstance().getMarkedAsString(MARKER));
		   } catch (InterruptedException e) {
			   Thread.currentThread().interrupt();
		   }
	   }
	   
	   @Override
	   public void interrupt() {
		   // Freezes the journal section before interrupting, so a login that ends early also
		   // closes its marked section.
		   Journal.getInstance().freezeMarker(MARKER);
		   super.interrupt();
	   }
   }
}
