package com.dranerel.hearttraffic.entities;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class BloodCellTest {
	@Test
	public void advancesToItsCheckpointFrameByFrame() {
		// A null texture is enough here, because moving a cell never draws it.
		BloodCell cell = new BloodCell(null, 10, 20);
		cell.setNextCheckpoint(new Vector2(10, 40));
		// At 30 pixels a second, the 20 pixels are covered after 40 frames, and it stays put for
		// the rest.
		for (int frame = 0; frame < 60; frame++) { // a second at 60 frames a second: 30 pixels at its speed
			cell.update(1 / 60f);
		}
		assertEquals(10, cell.getX());
		assertEquals(40, cell.getY(), 1); // there, it stays within a frame's step of the checkpoint
	}
}
