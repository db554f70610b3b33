import javax.microedition.lcdui.Canvas;

public final class CardGame implements Runnable {

	public static MoS_MIDLet midlet;

//----- rendering an state vars


	static boolean levelActive = false;
	
	public volatile Thread thread = null;
	
	static boolean busy = false;
	static int codeStep;
	static int leftItemValue;
	static int beat;
	
	public static byte state;
	public static byte nextState;
	public static byte mode;
	static boolean cheatMode = false;
		
	public static byte phase;
	public static byte count;
	public static String message;	
	public static String[] labels;
	public static boolean[] flags;
	public static boolean[] messageFlags;
	public static boolean bonusUnlocked;
	public static boolean inMenu;
	public static boolean active;
	public static boolean dirty2;
	public static int level;
	public static short cursorIndex;
	public static int[] lengths;
	public static byte[] bufferY;
	public static long deadline;
	public static int displayColor;
	public static boolean finished;
	public static int[] costs;
	public static boolean[] isSpecial;
	public static byte[] counters;
	public static byte[] dataF;
	public static byte[] dataG;
	public static byte[] dataH;
	public static short[] offsets;
	public static boolean[] dirty;
	public static byte[] counts;
	public static short baseSpeed;
	public static short posM;
	public static short maxSpeed;
	public static short minSpeed;
	public static short dropRate;
	public static short gapWidth;
	public static short startSpeed;
	public static short jumpHeight;
	public static short fallRate;
	public static byte byteU;
	public static byte byteV;
	public static byte blinkOn;
	public static byte byteX;
	public static byte bestScore;
	public static byte bonus;
	public static byte beatIndex;
	public static int stepScore;
	public static int heightAc;
	public static int bonusValue;
	public static byte[] board2;
	public static byte byteAf;
	public static byte[] bets;
	public static int budget;
	public static int maxMoney;
	public static int cost2;
	public static int cost1;
	public static int cost0;
	public static int bet;
	public static int countAn;
	public static int buildCostA;
	public static int countAp;
	public static int buildCostB;
	public static int buildCostC;
	public static int baseCost;
	public static int countAt;
	public static int[] intsAu;
	public static int[] defaultStats;
	public static byte[] limits;
	public static short[] ratingsA;
	public static short[] holds;
	public static byte[] bytesAz;
	public int[] history;
	public static byte[] bytesAB;
	public static byte[] bytesAC;
	public static int limitA;
	public static int limitB;
	public static int balanceCap;
	public static byte[] board;
	public static byte byteAH;
	public static byte byteAI;
	public static byte byteAJ;
	public static byte[] bytesAK;
	public static byte[] bytesAL;
	public static byte[] bytesAM;
	public static byte[] bytesAN;
	public static byte[] bytesAO;
	public static short[] pool1;
	public static short[] pool2;
	public static short[] carry1;
	public static short[] carry2;
	public static short[] earnedA;
	public static short[] earnedB;
	public static byte[] keyBytes;
	public static byte[] blockList;
	public static byte[] blockedCards;
	public static int eventAStart;
	public static int eventBStart;
	public static int bonusA;
	public static int bonusB;
	public static long eventAPot;
	public static long eventBPot;
	public static boolean[] flagsBe;
	public static int[] history1;
	public static int[] history2;
	public static int[] history3;
	public static int[] intsBi;
	public static int[] intsBj;
	public static int[] intsBk; 
	
	public CardGame(MoS_MIDLet midlet) {
		this.midlet = midlet;
	}
		

	public final void start() {
		thread = new Thread(this);
		thread.start();
		
		// paused is forced to true before togglePause so the toggle always starts from the same
		// state.
		midlet.gameScreen.paused = true;
		midlet.gameScreen.hidden = false;
		midlet.gameScreen.togglePause();
	}
	
	public final void stop() {
		// The loop ends only after its current frame finishes; this call does not wait for that.
		thread = null;
	}
				
	public final void run() {															//main loop hry
		Thread currentThread = Thread.currentThread();

		// Any exception, including an interrupt during wait, ends the loop and the thread.
		try {
			// The loop runs while thread still refers to this run's thread. stop() or a new
			// start() replaces the field, and the volatile field makes that change visible here.
			while (currentThread == thread) {
			
				long spentTime = System.currentTimeMillis();
							
				// While hidden, no tick or repaint is done, but the loop still paces itself by
				// frameInterval.
				if (!midlet.gameScreen.hidden) {
				
					midlet.logic.tick();																	//hra se přepočítá

					midlet.gameScreen.repaint();
					midlet.gameScreen.serviceRepaints();
				}
		
				spentTime = System.currentTimeMillis()-spentTime;									//čas který zabere smyčka

				// Only a strictly shorter frame sleeps: with frameInterval 50 and spentTime 20 it
				// waits 30 ms. An equal time goes to yield instead, because wait(0) would block
				// until notified.
				if (spentTime < midlet.gameScreen.frameInterval) {													//pokud je čas menší než frameInterval 
					// wait() needs this object's monitor; without the synchronized block it throws
					// IllegalMonitorStateException.
					synchronized (this) {
						wait(midlet.gameScreen.frameInterval-spentTime);											//spí to se to dopočítá
					}
				} else {
					currentThread.yield();
				}
				System.gc();
				Runtime.getRuntime().gc();
			}
		} catch (InterruptedException e) {
			
		} catch (Exception e) {
			
		}
	}

	// uloží až devět hodnot do keyBytes, kolik se jich vejde
	private void storeKeyBytes(int key1, int key2, int key3, int key4, int key5, int key6, int key7, int key8, int key9) {
		// keyBytes must be non-null with at least one element. Each value keeps only its low 8
		// bits, so 200 is stored as -56.
		keyBytes[0] = (byte) key1;
		if (keyBytes.length > 1)
			keyBytes[1] = (byte) key2;
		if (keyBytes.length > 2)
			keyBytes[2] = (byte) key3;
		if (keyBytes.length > 3)
			keyBytes[3] = (byte) key4;
		if (keyBytes.length > 4)
			keyBytes[4] = (byte) key5;
		if (keyBytes.length > 5)
			keyBytes[5] = (byte) key6;
		if (keyBytes.length > 6)
			keyBytes[6] = (byte) key7;
		if (keyBytes.length > 7)
			keyBytes[7] = (byte) key8;
		if (keyBytes.length > 8)
			keyBytes[8] = (byte) key9;
	}	

}
