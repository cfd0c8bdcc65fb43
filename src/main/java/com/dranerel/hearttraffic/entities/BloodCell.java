package com.dranerel.hearttraffic.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class BloodCell extends Entity {
	private TextureRegion textureRegion;
	private int speed = 30;
	private Vector2 nextCheckpoint;

	public BloodCell(TextureRegion textureRegion, int x, int y) {
		this.x = x;
		this.y = y;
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
		Vector2 dir = new Vector2(nextCheckpoint).sub(x, y);
		dir.nor();
		x = (int) (dir.x * speed * timeElapsed);
		y = (int) (dir.y * speed * timeElapsed);
	}

	public void setNextCheckpoint(Vector2 checkpoint) {
		nextCheckpoint = checkpoint;
	}
}
