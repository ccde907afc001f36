import javax.microedition.lcdui.Graphics;

public class Backdrop {
    /** Current rotation angle in radians, incremented each frame. */
    private static float angle              = 0.0f;
    /** Number of flakes. */
    private static int   snowflakeCount     = 4;
    /** Start value of each flake's first coordinate. */
    private static float snowStartX          = 3000.0f;
    /** End value of each flake's first coordinate; flakes past it respawn. */
    private static float snowEndX            = -10000.0f;
    /** Lower bound of the random second coordinate. */
    private static float snowStartY          = 2000.0f;
    /** Upper bound of the random second coordinate. */
    private static float snowEndY            = -500.0f;
    /** First coordinate of each flake. */
    private static float[] flakeX            = new float[snowflakeCount];
    /** Second coordinate of each flake. */
    private static float[] flakeY            = new float[snowflakeCount];

    static
    {
        // Initialize flake positions using random spread
        for (int i = 0; i < snowflakeCount; i++) {
            // snowEndX is below snowStartX, so x falls in (-10000, 3000]. The flakes start spread
            // along their whole path rather than entering together.
            flakeX[i] = snowStartX + Main.random.nextFloat() * (snowEndX - snowStartX);
            // y lies between 2000 and -500. For example, nextFloat() = 0.5 gives 750.
            flakeY[i] = snowStartY + Main.random.nextFloat() * (snowEndY - snowStartY);
        }
    }

    /**
     * Draws the animated 3D backdrop: camera and light setup, the swaying
     * base model, two glow copies attached to it, and the moving flakes.
     *
     * @param g the Canvas graphics context
     */
    public static void draw(Graphics g) {
        final float PI        = 3.1415927f;
        final float PI_HALF   = PI / 2.0f;
        final float PI_EIGHTH = PI / 8.0f;

        // Advance rotation and compute oscillating sway factor
        angle = (float) (angle + 0.05);
        float flicker = (float) Math.sin(angle * 1.2);

        // Set up camera
        GameSprites.overlay.getCamera().setPerspective(PI_HALF, 1.0f, 1.0f, 32000.0f);
        // Each target is reset before it is transformed, so the transforms from the previous frame
        // do not pile up.
        GameSprites.overlay.getCamera().getTarget().reset();
        GameSprites.overlay.getCamera().getTarget().translate(0.0f, 0.0f, 750.0f);
        GameSprites.overlay.getCamera().getTarget().rotate(1.0f, 0.0f, 0.0f,
            PI_HALF - PI_EIGHTH * 2.0f);
        GameSprites.overlay.getCamera().getTarget().rotate(0.0f, 0.0f, 1.0f,
            PI - PI / 8.0f);
        GameSprites.overlay.getCamera().getTarget().translate(0.0f, 0.0f, 200.0f);

        GameSprites.overlay.getLight(0).getTarget().reset();
        GameSprites.overlay.getLight(0).getTarget().rotate(1.0f, 0.0f, 0.0f, PI_HALF - PI_EIGHTH);
        GameSprites.overlay.getLight(0).getTarget().rotate(0.0f, 0.0f, 1.0f,
            PI - PI / 5.0f);
        GameSprites.overlay.getLight(0).parse("setMode(DIRECTIONAL)");
        GameSprites.overlay.getLight(0).parse("setIntencity(2)");

        // endFrame sits in finally, so the frame is always closed even when a render throws.
        try {
            GameSprites.overlay.beginFrame(g);

            // Base model, swaying around the x axis
            GameSprites.shieldBase.getTarget().reset();
            GameSprites.shieldBase.getTarget().rotate(1.0f, 0.0f, 0.0f,
                -(flicker + 1.0f) * PI / 16.0f);
            GameSprites.shieldBase.getTarget().translate(-192.0f, 0.0f, 256.0f);
            GameSprites.shieldBase.render(GameSprites.overlay);

            // Random glow scale for this frame; switch the light to ambient mode
            float rnd = Main.random.nextFloat();
            // The mode changes only after the base model has rendered. The base is lit
            // directionally and only the glows get the ambient mode.
            GameSprites.overlay.getLight(0).parse("setMode(AMBIENT_MASCOT)");

            // Glow - first copy
            GameSprites.shieldGlow.getTarget().reset();
            // The x scale is in [1, 2). Both copies use the same rnd, so they pulse together
            // within a frame.
            GameSprites.shieldGlow.getTarget().scale(rnd + 1.0f, 2.0f, 2.0f);
            GameSprites.shieldGlow.getTarget().translate(-425.0f, -50.0f, 0.0f);
            // attach comes after the local scale and move, so the glow follows the base model's
            // sway.
            GameSprites.shieldGlow.getTarget().attach(GameSprites.shieldBase.getTarget());
            GameSprites.shieldGlow.render(GameSprites.overlay);

            // Glow - second copy
            GameSprites.shieldGlow.getTarget().reset();
            GameSprites.shieldGlow.getTarget().scale(rnd + 1.0f, 2.0f, 2.0f);
            GameSprites.shieldGlow.getTarget().translate(-425.0f, 50.0f, 0.0f);
            GameSprites.shieldGlow.getTarget().attach(GameSprites.shieldBase.getTarget());
            GameSprites.shieldGlow.render(GameSprites.overlay);

            // Flakes
            for (int i = 0; i < snowflakeCount; i++) {
                GameSprites.panelImage.getTarget().reset();
                GameSprites.panelImage.getTarget().translate(flakeX[i], flakeY[i], -1024.0f);
                GameSprites.panelImage.render(GameSprites.overlay);

                // Move the flake and respawn it at the start when past the end
                flakeX[i] -= 100.0f;
                if (flakeX[i] < snowEndX) {
                    // A respawned flake always restarts exactly at snowStartX, with a new random
                    // y.
                    flakeX[i] = snowStartX;
                    flakeY[i] = snowStartY + Main.random.nextFloat() * (snowEndY - snowStartY);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GameSprites.overlay.endFrame();
        }
    }
}
