/**
 * Tracks which phone keys are held as static flags updated from the canvas's key events, and
 * watches presses for a five-key sequence that toggles a cheat flag. setKeyState maps each key
 * code to a single flag, checking soft-key codes, the canvas's game actions and digit keys, then
 * recomputes anyHeld. resetKeys clears the held flags without touching cheat state.
 */
public final class KeyState
{
    public static int leftSoftKey = -6;
    public static int leftSoftKeyAlt = 21;
    public static int rightSoftKey = -7;
    public static int rightSoftKeyAlt = 22;
    public static int fireKey = 23;

    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean upHeld = false;
    public static boolean fireHeld = false;
    public static boolean downHeld = false;
    private static boolean spare = false;
    public static boolean threeHeld = false;
    public static boolean oneHeld = false;
    public static boolean nineHeld = false;
    public static boolean sevenHeld = false;
    public static boolean leftSoftHeld = false;
    public static boolean rightSoftHeld = false;
    public static boolean starHeld = false;
    public static boolean hashHeld = false;
    private static boolean zeroHeld = false;
    
    /**
     * Key codes that must be pressed consecutively; each completed run flips cheatEnabled, so
     * entering it twice turns the cheat back off.
     */
    private static int[] cheatCode = 
    {
    		'3','1','3','3','7'
    };
    private static int cheatIndex = 0;
    private static boolean cheatEnabled = false;
    
    /**
     * Set on every toggle; nothing in this class clears it.
     */
    static boolean cheatJustEntered = false;

    public static void setKeyState(int keyCode, boolean state, com.hellomoto.fullscreen.FullCn canvas)
    {
        // Only presses advance the sequence; releases are ignored.
        if(state)
    	{	    	
	    	if(cheatCode[cheatIndex] == keyCode)
	    	{
	    		cheatIndex++;
	    		if(cheatIndex == cheatCode.length)
	    		{
	    			cheatIndex = 0;
	    			cheatEnabled = !cheatEnabled;
	    			cheatJustEntered = true;
	    		}
	    	}
	    	else
	    	{
	    		// A wrong key restarts matching, and counts as the first step if it equals the
	    		// first code: after 3,1,3,3 a press of 3 leaves the index at 1.
	    		cheatIndex = cheatCode[0] == keyCode ? 1 : 0;
	    	}
    	}
        
        // Soft keys are matched by raw code before any game-action mapping and return early.
        if(keyCode == leftSoftKey || keyCode == leftSoftKeyAlt)
        {
            leftSoftHeld = state;
            return;
        }
        else if(keyCode == rightSoftKey || keyCode == rightSoftKeyAlt)
        {
            rightSoftHeld = state;
            return;
        }

        int mapped;
        // The first matching branch wins, so order matters: '0' is tested before DOWN and FIRE,
        // and each digit shortcut works alongside its game action.
        if (((mapped = canvas.getGameAction(keyCode)) == com.hellomoto.fullscreen.FullCn.UP) || keyCode == '2')
            upHeld = state;
        else if ((mapped == com.hellomoto.fullscreen.FullCn.LEFT) || keyCode == '4')
            leftHeld = state;
        else if ((mapped == com.hellomoto.fullscreen.FullCn.RIGHT) || keyCode == '6')
            rightHeld = state;
        else if ((keyCode == '0'))
            zeroHeld = state;
        else if ((mapped == com.hellomoto.fullscreen.FullCn.DOWN) || keyCode == '8')
            downHeld = state;
        else if ((mapped == com.hellomoto.fullscreen.FullCn.FIRE) || (keyCode == '5')
                || (keyCode == fireKey))
            fireHeld = state;
        else if (keyCode == '3')
            threeHeld = state;
        else if (keyCode == '1')
            oneHeld = state;
        else if (keyCode == '7')
            sevenHeld = state;
        else if (keyCode == '9')
            nineHeld = state;
        else if (keyCode == '*')
            starHeld = state;
        else if (keyCode == '#')
            hashHeld = state;

        // Recomputed after each mapped event from every held flag except spare.
        if (leftHeld | rightHeld | upHeld | fireHeld | downHeld | threeHeld
                | oneHeld | nineHeld | sevenHeld | leftSoftHeld | rightSoftHeld
                | starHeld | hashHeld | zeroHeld)
            anyHeld = true;
        else
            anyHeld = false;

    }

    /**
     * Leaves cheatIndex and cheatEnabled as they are.
     */
    public static void resetKeys()
    {
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        fireHeld = false;
        downHeld = false;
        spare = false;
        threeHeld = false;
        oneHeld = false;
        nineHeld = false;
        sevenHeld = false;
        leftSoftHeld = false;
        rightSoftHeld = false;
        starHeld = false;
        hashHeld = false;
        zeroHeld = false;
        anyHeld = false;
    }
    
    public static boolean isCheatEnabled()
    {
    	return cheatEnabled;
    }
    
    public static void resetCheat()
    {
    	cheatEnabled = false;
    }

    // True while any tracked key is held
    public static boolean anyHeld = false;
}
