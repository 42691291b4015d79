package com.aldato.android.armoreddefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.aldato.android.armored_lib.recursos.GameGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start-up loading: step 0 fills the texts, sounds and sprite sheets the menus and battle read. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ResourceLoaderThreadTest {

	@Test
	public void stepZeroOpensThePackageBeforeTheRectsThatReadItsChecksum() {
		GameGlobals.initObjects(RuntimeEnvironment.getApplication());
		new ResourceLoaderThread((byte)0).run();

		assertNotNull(GameGlobals.classesEntry);
		assertEquals(GameGlobals.computeChecksumId(), GameGlobals.tileChecksum);
		assertEquals(18, GameGlobals.tileRects.length);
		assertEquals(7, GameGlobals.medalRects.length);
		assertEquals(12, GameGlobals.sfx_name.length);
		assertEquals(12, GameGlobals.levelLabels.length);
		assertNotNull(GameGlobals.confirmLines);
	}
}
