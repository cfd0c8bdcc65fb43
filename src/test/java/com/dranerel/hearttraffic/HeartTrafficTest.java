package com.dranerel.hearttraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.dranerel.hearttraffic.entities.Grid;

import org.junit.Test;

public class HeartTrafficTest extends HeadlessTest {
	@Test
	public void aWonLevelIsFollowedByTheNextAndALostOneIsPlayedAgain() {
		HeartTraffic game = new HeartTraffic();
		game.create();
		assertEquals(1, game.level);

		when(Gdx.graphics.getDeltaTime()).thenReturn(1000f); // past every level's target time
		// The countdown drops to zero, one blood cell is sent, and it is reset to 2.
		game.render();
		assertEquals(2, game.level);

		// One cell allowed to be lost, and it is: sent against a closed side
		Texture tiles = new Texture(Gdx.files.internal("textures/tiles.png"));
		Grid lost = new Grid("1 100 1 1 1 0 0 0 10", tiles);
		lost.setCell(tiles);
		lost.newBloodCell();
		// The game disposes this grid when it loads the next one.
		game.grid = lost;
		// With delta 0 the countdown stays at 2, so the game adds no blood cell of its own.
		when(Gdx.graphics.getDeltaTime()).thenReturn(0f);
		game.render();
		assertEquals(2, game.level);
		assertNotSame(lost, game.grid);

		when(Gdx.graphics.getDeltaTime()).thenReturn(1000f);
		game.render();
		// This relies on there being exactly two level files.
		assertEquals(1, game.level); // after the last level, the first
	}
}
