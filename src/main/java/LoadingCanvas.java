/*
 * Shows a full-screen loading image, and its run method repaints the shared loading screen, forces
 * that repaint to finish, then requeues itself with callSerially so the cycle repeats on the
 * display thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas implements Runnable {

    public MoS_MIDLet midlet;
    public LoadingCanvas( MoS_MIDLet midlet ) {
        this.midlet = midlet;
        setFullScreenMode( true );
    }

    public final void paint(Graphics g) {
        g.setColor( 0,0,0 );
        g.setClip( 0,0, getWidth(), getHeight() );
        try {
            // The image is loaded from the resource again on every paint, and a load failure is
            // only printed.
            g.drawImage(Image.createImage("/loading.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch( Exception e ) { e.printStackTrace(); }
    }

    public final void hideNotify() {       }

    public final void showNotify() {       }
    
    public final void run() {
        MoS_MIDLet.loadingScreen.repaint();
        // Blocks until the pending paint is done, so each cycle draws before it is requeued.
        MoS_MIDLet.loadingScreen.serviceRepaints();
        try {
            Thread.sleep( 1 );
        } catch( Exception e ) {}

        midlet.display.callSerially(this);
    }
}
