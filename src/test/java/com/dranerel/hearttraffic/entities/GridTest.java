package com.dranerel.hearttraffic.entities;

import static org.junit.Assert.assertEquals;
import static org.mockito.AdditionalMatchers.eq;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dranerel.hearttraffic.HeadlessTest;

import org.junit.BeforeClass;
import org.junit.Test;

public class GridTest extends HeadlessTest {
	private static Texture tiles;

	@BeforeClass
	public static void loadTiles() {
		// JUnit runs the superclass's @BeforeClass first, so the headless setup exists before this
		// texture is made.
		tiles = new Texture(Gdx.files.internal("textures/tiles.png"));
	}

	private static Grid grid(String level) {
		Grid grid = new Grid(level, tiles);
		// The tile texture also stands in for the blood cell texture.
		grid.setCell(tiles);
		return grid;
	}

	@Test
	public void eachLevelLeadsTheBloodFromTheHeartBackIntoItUntilTheTargetTime() {
		for (int level = 1; level <= 2; level++) {
			// Unscrambled, its route is open: with a blood cell a second, the level is won, not lost
			Grid grid = grid(Gdx.files.internal("levels/" + level + ".txt").readString());
			// A blood cell and a second each round, until the grid leaves STATE_PLAY.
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

	@Test
	public void theBorderRingsAGridOfUnequalWidthAndHeight() {
		// 3 wide and 2 high: cells 120 wide and 180 high; with no hearts, each border tile is drawn
		Grid grid = grid("1 100 3 2 0" + " 0 5".repeat(6));
		SpriteBatch batch = mock(SpriteBatch.class);
		grid.render(batch);
		// The grid's x and y stay 0, so the first border tile sits one cell height, 180, below the
		// grid.
		verify(batch).draw(any(TextureRegion.class), eq(0f), eq(-180f), eq(120f), eq(180f)); // first below the grid
	}

	@Test
	public void pressingDraggingAndReleasingTurnsThePressedTile() {
		// 3x3 left-right pipes, two blood cells allowed to be lost; the heart out left of the top row
		Grid grid = grid("2 100 3 3 1 0 2" + " 0 5".repeat(9));
		// 220 = (800 - 360) / 2 and 140 = (640 - 360) / 2.
		grid.x = 220; // where the game centres it: the top left cell spans (220, 380) to (340, 500)
		grid.y = 140;
		grid.newBloodCell();

		// 440 is the centre, 380 + 60; on screen that is y 200.
		grid.touchDown(280, HEIGHT - 440, 0, 0); // the cell's centre, in screen coordinates (y down)
		grid.touchDragged(330, HEIGHT - 500, 0); // 50 right of the centre and 60 above it
		SpriteBatch batch = mock(SpriteBatch.class);
		grid.render(batch);
		// The origin 60, 60 is the tile's centre; while pressed, the rotation follows the drag
		// angle.
		verify(batch).draw(any(TextureRegion.class), eq(220f), eq(380f), eq(60f), eq(60f), eq(120f), eq(120f),
				eq(1f), eq(1f), eq(50.19f, 0.01f)); // atan2(60, 50)

		grid.touchUp(330, HEIGHT - 500, 0, 0);
		grid.render(batch);
		// Released, the angle snaps from 50.19 to the nearest quarter turn, 90.
		verify(batch).draw(any(TextureRegion.class), eq(220f), eq(380f), eq(60f), eq(60f), eq(120f), eq(120f),
				eq(1f), eq(1f), eq(90f));

		// Turned up-down, it refuses the next blood cell: with the one the press killed, two are lost
		grid.newBloodCell();
		grid.update(0);
		assertEquals(Grid.STATE_LOST, grid.getGameState());
	}
}
