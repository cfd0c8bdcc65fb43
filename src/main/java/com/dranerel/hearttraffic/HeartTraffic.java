/*
 * Runs the game loop. create loads the two shared textures and level 1. Each render advances the
 * grid, spawns a blood cell when the beat countdown runs out, draws, and then acts on the grid's
 * state: a win loads the next level and a loss reloads the current one. loadLevel disposes the old
 * grid and builds a new one from the level text. It then centres the grid, gives it the blood-cell
 * texture, scrambles it and routes input to it.
 */
package com.dranerel.hearttraffic;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dranerel.hearttraffic.entities.Grid;

public class HeartTraffic extends ApplicationAdapter {
	private static final float blood_cell_interval = 2; // Seconds between two beats of the heart

	private SpriteBatch batch;
	private Texture tile_texture;
	private Texture blood_cell_texture;
	Grid grid;
	int level;
	/**
	 * Starting at zero makes the first render spawn a blood cell at once.
	 */
	private float time_to_blood_cell = 0;

	@Override
	public void create() {
		this.batch = new SpriteBatch();
		this.tile_texture = new Texture(Gdx.files.internal("textures/tiles.png"));
		this.blood_cell_texture = new Texture(Gdx.files.internal("textures/bloodcell.png"));
		this.loadLevel(1);
	}

	private void loadLevel(int level) {
		if (this.grid != null) {
			this.grid.dispose();
		}
		this.level = level;
		this.grid = new Grid(Gdx.files.internal("levels/" + level + ".txt").readString(), this.tile_texture);
		// Centre the grid in the window
		this.grid.x = (Gdx.graphics.getWidth() - this.grid.getW()) / 2;
		this.grid.y = (Gdx.graphics.getHeight() - this.grid.getH()) / 2;
		this.grid.setCell(this.blood_cell_texture);
		this.grid.randomize();
		// Set after each rebuild, so touches reach the new grid and not the disposed one.
		Gdx.input.setInputProcessor(this.grid);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		this.grid.update(delta);

		this.time_to_blood_cell -= delta;
		// Any overshoot is dropped: a 1000 second frame still spawns a single cell and resets the
		// countdown to 2.
		if (this.time_to_blood_cell <= 0) {
			this.grid.newBloodCell();
			this.time_to_blood_cell = blood_cell_interval;
		}

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.batch.begin();
		this.grid.render(this.batch);
		this.batch.end();

		switch (this.grid.getGameState()) {
		case Grid.STATE_WIN:
			// Next level; after the last one, the first again
			boolean last = !Gdx.files.internal("levels/" + (this.level + 1) + ".txt").exists();
			this.loadLevel(last ? 1 : this.level + 1);
			break;
		case Grid.STATE_LOST:
			// Reloading rebuilds the grid from its file and scrambles it again.
			this.loadLevel(this.level);
			break;
		}
	}

	@Override
	public void dispose() {
		this.grid.dispose();
		this.tile_texture.dispose();
		this.blood_cell_texture.dispose();
		this.batch.dispose();
	}
}
