/*
 * MIDlet entry point that ties the game, created and started through Startup, to the portal client
 * GameEngine. startApp does its setup once: it keeps the Display and the screen current at that
 * moment, and creates and starts the engine. fxStart creates and starts the game, and
 * fxContinueGame restores the saved screen. Exit goes through destroyApp: the first conditional
 * request shows engine screen 16 and throws MIDletStateChangeException to keep running, and any
 * later request cleans up and ends the app.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class iMidlet extends Startup 
{
	public static  String APP_NAME  = "DynamoKid2";
	public static  String APP_IDS   = "71";
	public static  int APP_ID;
	
	public boolean qStarted = false;
	public boolean gameMidletStarted = false;

	public static sdk.portal.client.GameEngine     wb    = null;
    private static Display myDisplay;
    private static Displayable lastView;

    boolean bDestroyAdvShowed = false;
		
	static iMidlet instance;
	
	public boolean fxIsStarted() { return gameMidletStarted; }
	public String fxGetAppName() { return iMidlet.APP_NAME; }
	public long fxGetAppID() { return iMidlet.APP_ID; }
	public int  fxGetScore (){ return 0;}


    public iMidlet()
    {
    	// APP_ID is parsed from APP_IDS, and instance is stored for the static fxShowScores and
    	// fxEnd.
    	APP_ID = Integer.parseInt(APP_IDS);
    	instance = this;  	
    }

    public void fxContinueGame()
    {
        myDisplay.setCurrent( lastView );
        lastView = null;
    }
        
    public void pauseApp(){ }
    public void fxStart()
    {    
    	try
    	{
    		gameMidletStarted = true;
    		super.createGame();
    		super.startGame();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    public void  fxDestroy()
    {
    	try
    	{
         	bDestroyAdvShowed = true;
    		destroyApp(true);
    	} catch (Throwable e) {} 
    	// notifyDestroyed runs even if destroyApp threw.
    	super.notifyDestroyed(); 
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {    	
    	// bDestroyAdvShowed limits the refusal to one time; fxDestroy sets it and passes true, so
    	// its own call goes straight to cleanup.
    	if(!bDestroyAdvShowed && !unconditional){
	        bDestroyAdvShowed = true;

            wb.setPlacements(new int[] {5});
            wb.showScreen((byte)16);

	        throw new MIDletStateChangeException("");
    	}    	
    	else {
	        sdk.portal.client.GameEngine.cleanup();
	    	super.destroyApp(true);
	    	super.notifyDestroyed(); 
	    }
    }
    
    public void startApp()
    {
    	if(!qStarted){
    		qStarted = true;	    			        
		    myDisplay = Display.getDisplay( this );
		    lastView = myDisplay.getCurrent();	    
		    wb = new sdk.portal.client.GameEngine(this);
		    wb.start();
    	}
    }

    public static void fxShowScores( Canvas cv )
    {
    	// The score page address joins the engine's serverUrl with APP_NAME and appSuffix.
    	sdk.portal.client.WebLauncher.open(sdk.portal.client.GameEngine.serverUrl+"/wap/ac_showscore.jsp?app="+ iMidlet.APP_NAME + "_" + sdk.portal.client.GameEngine.appSuffix, instance, cv, iMidlet.wb.options, null);
    }
    
    public static void  fxEnd()
    {
    	// fxEnd starts the conditional exit only if it has not happened yet, and the refusal
    	// exception is swallowed.
    	if(!instance.bDestroyAdvShowed){
	    	try {
	    		instance.destroyApp(false);
	    	} catch (Exception ex){}
    	}
    }

}
