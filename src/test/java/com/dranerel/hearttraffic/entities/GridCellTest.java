/*
 * Checks that a GridCell's openings turn with its rotation, that it takes blood only on an open
 * side, and where it sends that blood. Cells come from cell(), which makes the ORDINARY kind with
 * no texture. exit() reads where a blood cell leaves a 2x2 cell, so results are compared with the
 * side midpoints LEFT, UP and RIGHT.
 */
package com.dranerel.hearttraffic.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class GridCellTest {
	// Sides of a 2x2 cell, as getCellPosition gives them
	private static final Vector2 LEFT = new Vector2(0, 1), UP = new Vector2(1, 2),
			RIGHT = new Vector2(2, 1);

	private static GridCell cell(int in) {
		return new GridCell(GridCell.ORDINARY, (short) in, null);
	}

	// Where a blood cell entering on side leaves: its position at the end of its progress
	private static Vector2 exit(GridCell cell, short side) {
		assertTrue(cell.inputBloodCell(side));
		// The blood cell just accepted is the last one in the list.
		int id = cell.bloodCells.size - 1;
		cell.bloodCells.set(id, 1f);
		return cell.getCellPosition(id, 2, 2);
	}

	@Test
	public void turningACellTurnsItsOpenings() {
		GridCell corner = cell(GridCell.LEFT | GridCell.UP);
		int[] expected = {GridCell.LEFT | GridCell.UP, GridCell.LEFT | GridCell.DOWN,
				GridCell.RIGHT | GridCell.DOWN, GridCell.UP | GridCell.RIGHT};
		// Each quarter turn maps left to down and up to left, which the expected masks follow.
		for (int quarter = 0; quarter < 4; quarter++) {
			corner.rotation = quarter * 90;
			assertEquals(expected[quarter], corner.getRealInputs());
		}
	}

	@Test
	public void bloodIsTakenInOnAnOpenSideOnly() {
		GridCell straight = cell(GridCell.LEFT | GridCell.RIGHT);
		assertTrue(straight.inputBloodCell(GridCell.LEFT));
		assertFalse(straight.inputBloodCell(GridCell.UP));
		assertEquals(1, straight.bloodCells.size);
	}

	@Test
	public void bloodGoesStraightElseTurnsAndTakesAForkInTurn() {
		int t = GridCell.LEFT | GridCell.UP | GridCell.RIGHT;
		assertEquals(RIGHT, exit(cell(t), GridCell.LEFT));
		assertEquals(UP, exit(cell(GridCell.LEFT | GridCell.UP), GridCell.LEFT));

		// Entering at the top of this T, with no straight way out, the same cell alternates left,
		// right, left between entries.
		GridCell fork = cell(t);
		assertEquals(LEFT, exit(fork, GridCell.UP));
		assertEquals(RIGHT, exit(fork, GridCell.UP));
		assertEquals(LEFT, exit(fork, GridCell.UP));
	}
}
