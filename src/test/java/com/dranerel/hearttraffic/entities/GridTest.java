package com.dranerel.hearttraffic.entities;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.dranerel.hearttraffic.HeadlessTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class GridTest extends HeadlessTest {
	private static Texture tiles;

	@BeforeClass
	public static void loadTiles() {
		tiles = new Texture(Gdx.files.internal("textures/tiles.png"));
	}

	private static Grid grid(String level) {
		Grid grid = new Grid(level, tiles);
		grid.setCell(tiles);
		return grid;
	}

	@Test
	public void eachLevelLeadsTheBloodFromTheHeartBackIntoItUntilTheTargetTime() {
		for (int level = 1; level <= 2; level++) {
			// Unscrambled, the level's route is open: a blood cell a second, none of them lost
			Grid grid = grid(Gdx.files.internal("levels/" + level + ".txt").readString());
			while (grid.getGameState() == Grid.STATE_PLAY) {
				grid.newBloodCell();
				grid.update(1);
			}
			assertEquals("level " + level, Grid.STATE_WIN, grid.getGameState());
		}
	}

	@Test
	public void bloodAgainstAClosedSideOrOutOfABorderWithoutTheHeartInIsLost() {
		// One cell, one blood cell allowed to be lost; the heart out on its left, the heart in on its right
		for (String cell : new String[] {"0 10", "0 3"}) { // up-down; left-up, out to the upper border
			Grid grid = grid("1 100 1 1 2 0 0 1 2 " + cell);
			grid.newBloodCell();
			grid.update(3);
			assertEquals(cell, Grid.STATE_LOST, grid.getGameState());
		}
	}
}
