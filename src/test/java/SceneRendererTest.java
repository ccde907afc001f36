/*
 * Checks that syncLights copies a moved light's transform into Graphics3D, and that
 * LightNode.parse applies mode and intensity commands to its Light.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

import org.junit.Test;

public class SceneRendererTest {

	@Test
	public void movingALightResyncsIt() {
		SceneRenderer sr = new SceneRenderer();
		sr.syncLights();
		// A quarter turn about z sends (1, 1) to (-1, 1). The vectors below use w = 0, so any
		// translation is left out.
		sr.getLight(0).getTarget().rotate(0, 0, 1, (float) Math.PI / 2);
		sr.syncLights();

		Transform t = new Transform();
		assertSame(sr.getLight(0).light, SceneRenderer.graphics3D.getLight(0, t));
		float[] v = { 1, 1, 0, 0 };
		t.transform(v);
		assertEquals(-1, v[0], 1e-5f);
		assertEquals(1, v[1], 1e-5f);

		// a second turn adds to the first
		sr.getLight(0).getTarget().rotate(1, 0, 0, (float) Math.PI / 2);
		sr.syncLights();
		SceneRenderer.graphics3D.getLight(0, t);
		v = new float[] { 1, 1, 0, 0 };
		t.transform(v);
		// The x turn acts on the vector first, (1, 1, 0) to (1, 0, 1), and the z turn then gives
		// (0, 1, 1).
		assertEquals(0, v[0], 1e-5f);
		assertEquals(1, v[1], 1e-5f);
		assertEquals(1, v[2], 1e-5f);
	}

	@Test
	public void commandsChangeTheLight() {
		LightNode node = new LightNode();
		node.parse("setMode(AMBIENT)");
		assertEquals(Light.AMBIENT, node.light.getMode());
		node.parse("setMode(DIRECTIONAL)");
		node.parse("setIntencity(2)");
		assertEquals(Light.DIRECTIONAL, node.light.getMode());
		assertEquals(2, node.light.getIntensity(), 0);
	}
}
