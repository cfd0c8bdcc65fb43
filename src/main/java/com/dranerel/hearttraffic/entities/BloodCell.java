/*
 * Moves a sprite toward a checkpoint at 30 pixels per second and draws it at a quarter of its
 * region size. The float position accumulates motion while x and y keep truncated copies for
 * drawing. setNextCheckpoint must be called before update.
 */
package com.dranerel.hearttraffic.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class BloodCell extends Entity {
	private TextureRegion textureRegion;
	private int speed = 30;
	private Vector2 nextCheckpoint;
	private Vector2 position; // exact position; x and y hold it in whole pixels

	public BloodCell(TextureRegion textureRegion, int x, int y) {
		this.x = x;
		this.y = y;
		this.position = new Vector2(x, y);
		this.textureRegion = textureRegion;
	}

	public void render(SpriteBatch batch) {
		batch.draw(
				textureRegion,
				x,
				y,
				textureRegion.getRegionWidth() / 4,
				textureRegion.getRegionHeight() / 4
		);
	}

	public void update(float timeElapsed) {
		Vector2 dir = new Vector2(nextCheckpoint).sub(position);
		// A zero vector stays zero, so a cell already on its checkpoint stops moving.
		dir.nor();
		position.mulAdd(dir, speed * timeElapsed);
		x = (int) position.x;
		y = (int) position.y;
	}

	public void setNextCheckpoint(Vector2 checkpoint) {
		nextCheckpoint = checkpoint;
	}
}
