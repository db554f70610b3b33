import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoS_MIDLet extends MIDlet {
    public static GameScreen gameScreen;

    public static MoS_MIDLet instance;
    Display display;

    public static CardGame logic;

    public static LoadingCanvas loadingScreen;

    public MoS_MIDLet() {
        gameScreen = null;
        instance = this;
    }

    public final void startApp() {
        //if the gameScreen has not yet been initiated start the game
        //else show the existing gameScreen again
        if( gameScreen == null ) {
            loadingScreen = new LoadingCanvas(this);
            display = Display.getDisplay( this );
            display.setCurrent( loadingScreen );

            try {
                // Short pause so the loading screen can reach the display before the game objects
                // are built.
                Thread.sleep( 1 );
            } catch( Exception e ) {
                e.printStackTrace();
            }

            startGame();
        } else {
            // Resuming after a pause reuses the existing screen and logic rather than rebuilding
            // them.
            Display.getDisplay( this ).setCurrent( gameScreen );

        }
    }

    /**Creates the game logic and screen, shows the screen and starts the logic.
     */
    public final void startGame() {

        //start the game
        logic        = new CardGame( this );
        gameScreen   = new GameScreen( this );

        display  = Display.getDisplay( this );
        display.setCurrent( gameScreen );

        // Logic starts only once its screen is current.
        logic.start();
    }

    public final void pauseApp() {
    }

    public final void destroyApp( boolean unconditional ) {
        logic.stop();
    }

    final void quit() {
        // Stops the logic first, since notifyDestroyed does not call destroyApp itself.
        destroyApp( true );
        notifyDestroyed();
    }
}
