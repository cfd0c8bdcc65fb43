/*
 * Holds a grid of rotatable pipe tiles, surrounded by a ring of border and organ slots, moves
 * blood through it and tracks win and loss. The constructor parses a whitespace-separated level
 * from a string. newBloodCell injects blood from each outgoing heart slot, GridCell.update
 * advances it, and cellTransfer passes it to a neighbour or off the edge, where only an incoming
 * heart slot avoids counting a lost cell. Touch input picks a tile, rotates it while dragging and
 * snaps it on release, clearing its blood each time. setCell must supply the blood texture before
 * blood is spawned or drawn.
 */
package com.dranerel.hearttraffic.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;

import java.util.Scanner;

public class Grid extends Entity implements InputProcessor {
	private static final int tex_cell_height = 120;
	private static final int tex_cell_width = 120;
	private Texture texture;
	/**
	 * IdentityMap compares keys by reference. That matches here because autoboxed shorts from -128
	 * to 127 are shared instances, and side values are all small.
	 */
	private IdentityMap<Short, TextureRegion> borders; // Border textures keyed by border side
	private short grid_w;
	private short grid_h;
	private Array<GridCell> contents;
	/**
	 * Uses the same reference-keyed lookup as borders, so positions are matched through the shared
	 * boxed instances for values up to 127.
	 */
	private IdentityMap<Short, Short> organs; // Organ type keyed by perimeter position

	/**
	 * Index into contents of the tile being touched, or -1 when none.
	 */
	private int selected_cell = -1;
	private int cell_height;
	private int cell_width;
	
	private Texture cellTexture;
	private TextureRegion cellTextureRegion;
	
	// Status variables:
	private short max_lost_cells = 1;
	private short cells_lost = 0;
	private int target_time = 0;
	private float time_in_level = 0;
	private byte game_state = STATE_PLAY;
	
	private BitmapFont default_font = new BitmapFont(Gdx.files.internal("fonts/default.fnt"),
			false);
	
	private Texture heartTexture = new Texture(Gdx.files.internal("textures/heart.png"));
	private TextureRegion heartTextureRegion = new TextureRegion(heartTexture);
	
	private Texture redArrowTexture = new Texture(Gdx.files.internal("textures/red.png"));
	private Texture blueArrowTexture = new Texture(Gdx.files.internal("textures/blue.png"));
	private TextureRegion redArrowTextureRegion = new TextureRegion(redArrowTexture);
	private TextureRegion blueArrowTextureRegion = new TextureRegion(blueArrowTexture);

	public static final short ORGAN_HEART_OUT = 0, ORGAN_HEART_IN = 1;
	
	// Game states name 'constants'
	public static final byte STATE_PLAY = 0, STATE_LOST = 1, STATE_WIN = 2;

	/**
	 * Reads the level in this order: max lost cells, target time in seconds, width, height, organ
	 * count, that many type-location pairs, then height rows of width type-input pairs, row 0
	 * first. A short or malformed string makes Scanner throw.
	 */
	public Grid(String data, Texture texture) {
		this.texture = texture;

		Scanner sc = new Scanner(data);

		// Border tiles are 120-pixel squares in the atlas row starting at y 360.
		this.borders = new IdentityMap<Short, TextureRegion>(4);
		this.borders.put(GridCell.LEFT, new TextureRegion(texture, 120, 360, tex_cell_width, tex_cell_height));
		this.borders.put(GridCell.RIGHT, new TextureRegion(texture, 240, 360, tex_cell_width, tex_cell_height));
		this.borders.put(GridCell.DOWN, new TextureRegion(texture, 0, 360, tex_cell_width, tex_cell_height));
		this.borders.put(GridCell.UP, new TextureRegion(texture, 360, 360, tex_cell_width, tex_cell_height));
		
		this.max_lost_cells = sc.nextShort();
		this.target_time = sc.nextInt();
		this.grid_w = sc.nextShort();
		this.grid_h = sc.nextShort();
		int organ_count = sc.nextInt();

		int i, j;
		// Tiles share a 360-pixel square with truncation: a height of 7 gives 51-pixel rows and a
		// grid 357 pixels tall.
		this.cell_height = 360 / this.grid_h;
		this.cell_width = 360 / this.grid_w;

		// Tiles are appended row by row, so tile (i, j) sits at index j * grid_w + i.
		this.contents = new Array<GridCell>(true, this.grid_w * this.grid_h);
		this.organs = new IdentityMap<Short, Short>(organ_count);

		short type, in;

		for (i = 0; i < organ_count; i++) {
			type = sc.nextShort();
			short location = sc.nextShort();

			// A repeated location overwrites the earlier organ.
			organs.put(location, type);
		}

		for (j = 0; j < this.grid_h; j++) {
			for (i = 0; i < this.grid_w; i++) {
				type = sc.nextShort();
				in = sc.nextShort();

				GridCell gc = new GridCell(type, in, this);
				gc.x = i;
				gc.y = j;

				// The input mask selects the atlas tile for the pipe shape. Masks without a case,
				// such as 15 or 0, fall back to the tile at the atlas origin.
				switch (in) {
				default:
					gc.textureRegion = new TextureRegion(this.texture, 0, 0, tex_cell_width, tex_cell_height);
					break;

				case 7:
					gc.textureRegion = new TextureRegion(this.texture, 360, 240, tex_cell_width, tex_cell_height);
					break;

				case 14:
					gc.textureRegion = new TextureRegion(this.texture, 480, 240, tex_cell_width, tex_cell_height);
					break;

				case 5:
					gc.textureRegion = new TextureRegion(this.texture, 120, 0, tex_cell_width, tex_cell_height);
					break;

				case 10:
					gc.textureRegion = new TextureRegion(this.texture, 0, 120, tex_cell_width, tex_cell_height);
					break;

				case 13:
					gc.textureRegion = new TextureRegion(this.texture, 480, 0, tex_cell_width, tex_cell_height);
					break;

				case 3:
					gc.textureRegion = new TextureRegion(this.texture, 120, 120, tex_cell_width, tex_cell_height);
					break;

				case 6:
					gc.textureRegion = new TextureRegion(this.texture, 240, 120, tex_cell_width, tex_cell_height);
					break;

				case 11:
					gc.textureRegion = new TextureRegion(this.texture, 0, 240, tex_cell_width, tex_cell_height);
					break;

				case 12:
					gc.textureRegion = new TextureRegion(this.texture, 240, 240, tex_cell_width, tex_cell_height);
					break;

				case 9:
					gc.textureRegion = new TextureRegion(this.texture, 120, 240, tex_cell_width, tex_cell_height);
					break;
				}
				this.contents.add(gc);
			}
		}
		sc.close();
	}
	
	public void randomize() {
		// Ignoring will of the player, randomize all grid contents;
		for (GridCell cell : this.contents) {
			cell.rotation = (int) (1 + (Math.random() * 2)) * 90; // 1 or 2 times 90 degrees
		}
	}

	/**
	 * Draw order matters: tiles, then the border and organ ring, then blood, then the selected
	 * tile over everything, then the text. Skipping the selected index in the first and third
	 * passes keeps the dragged tile on top and hides its blood.
	 */
	public void render(SpriteBatch batch) {
		int i;
		// Render order:
		// Base cells;
		for (i = 0; i < this.contents.size; i++) {
			if (i == this.selected_cell) {
				continue;
			}
			GridCell gc = this.contents.get(i);

			// The pivot is half the tile size, so the tile spins about its own centre.
			batch.draw(gc.textureRegion, gc.getX() * this.cell_width + this.x, gc.getY()
					* this.cell_height + this.y, this.cell_width / 2, this.cell_height / 2,
					this.cell_width, this.cell_height, 1f, 1f, gc.rotation);
		}

		// Get perimeter
		Vector2 p;
		Vector2 position = new Vector2();

		// Visits every ring slot once: 2 * (height + width) positions, four per grid corner row or
		// column.
		for (i = 0; i < (this.grid_h + this.grid_w) * 2; i++) { // Perimeter time
			short border = this.getBorderFromPerimeterPosition(i);

			position.set(this.getVectorFromPerimeterPosition(i));

			if (this.organs.get((short) i) != null) {
				float rotation;
				// Turns the arrow to match the side it sits on, counterclockwise from left.
				switch (border) {
				default:
				case GridCell.LEFT:
					rotation = 0;
					break;
				case GridCell.DOWN:
					rotation = 90;
					break;
				case GridCell.RIGHT:
					rotation = 180;
					break;
				case GridCell.UP:
					rotation = 270;
					break;
				}

				switch (this.organs.get((short) i)) {
				case ORGAN_HEART_OUT:
					batch.draw(this.heartTextureRegion, position.x, position.y);
					batch.draw(this.redArrowTextureRegion, position.x, position.y,
							this.cell_width / 2, this.cell_height / 2, this.cell_width,
							this.cell_height, 0.5f, 0.5f, rotation);
					break;
				case ORGAN_HEART_IN:
					batch.draw(this.heartTextureRegion, position.x, position.y);
					batch.draw(this.blueArrowTextureRegion, position.x, position.y,
							this.cell_width / 2, this.cell_height / 2, this.cell_width,
							this.cell_height, 0.5f, 0.5f, rotation - 180);
					break;
				// Organ types other than the two hearts are drawn as a plain border.
				default:
					batch.draw(this.borders.get(border), position.x, position.y, this.cell_width,
							this.cell_height);
					break;
				}
			} else {
				batch.draw(this.borders.get(border), position.x, position.y, this.cell_width,
						this.cell_height);
			}

		}

		// Blood cells
		for (i = 0; i < this.contents.size; i++) {
			if (i == this.selected_cell) {
				continue;
			}
			GridCell gc = this.contents.get(i);

			for (int j = 0; j < gc.bloodCells.size; j++) {
				p = gc.getCellPosition(j, this.cell_width, this.cell_height);
				float rot = gc.getCellRotation(j);

				// Blood positions are local to the tile, so the grid origin and tile offset are
				// added. The sprite is a quarter of the texture size and pivots on its centre.
				batch.draw(this.cellTextureRegion, p.x + this.x + gc.x * this.cell_width, p.y
						+ this.y + gc.y * this.cell_height, this.cellTexture.getWidth() * .125f,
						this.cellTexture.getHeight() * .125f, this.cellTexture.getWidth() * .25f,
						this.cellTexture.getHeight() * .25f, 1f, 1f, rot);
			}
		}

		// SelectedCell
		if (this.selected_cell >= 0 && this.selected_cell < this.contents.size) {
			GridCell gc = this.contents.get(this.selected_cell);

			batch.draw(gc.textureRegion, gc.getX() * this.cell_width + this.x, gc.getY()
					* this.cell_height + this.y, this.cell_width / 2, this.cell_height / 2,
					this.cell_width, this.cell_height, 1f, 1f, gc.rotation);
		}

		this.default_font.setColor(new Color(1f, 1f, 1f, 0.8f));
		String time = " Time: " + Math.round(this.time_in_level) + " / " + this.target_time;
		String cells = "Cells: " + (this.max_lost_cells - this.cells_lost) + " / "
				+ this.max_lost_cells + " ";
		// Only the cells string is measured: its width right-aligns it to the window edge and its
		// height sets the baseline for both strings.
		GlyphLayout tb = new GlyphLayout(this.default_font, cells);

		this.default_font.draw(batch, time, 0, tb.height + 10);
		this.default_font.draw(batch, cells, Gdx.graphics.getWidth() - tb.width,
				tb.height + 10);
	}

	/**
	 * Perimeter positions run up the left side (index equals row), then along the bottom left to
	 * right, up the right side, then along the top left to right. In a 3x3 grid, 0–2 are left, 3–5
	 * down, 6–8 right and 9–11 up.
	 */
	private short getBorderFromPerimeterPosition(int perimeterPosition) {
		short border = GridCell.LEFT;

		if (perimeterPosition >= this.grid_h) {
			border = GridCell.DOWN;
		}
		if (perimeterPosition >= this.grid_h + this.grid_w) {
			border = GridCell.RIGHT;
		}
		if (perimeterPosition >= 2 * this.grid_h + this.grid_w) {
			border = GridCell.UP;
		}

		return border;
	}

	/**
	 * Returns the lower-left pixel corner of a ring slot, one cell outside the grid. In a 3x3 grid
	 * with 120-pixel cells, position 4 is DOWN with local id 1, giving (x + 120, y - 120).
	 */
	private Vector2 getVectorFromPerimeterPosition(int perimeterPosition) {
		short border = this.getBorderFromPerimeterPosition(perimeterPosition);
		Vector2 result = new Vector2();

		short local_id;

		switch (border) {
		case GridCell.LEFT:
			local_id = (short) perimeterPosition;
			result.set(this.x - this.cell_width, this.y + this.cell_height * local_id);

			break;
		case GridCell.DOWN:
			local_id = (short) (perimeterPosition - this.grid_h);
			result.set(this.x + this.cell_width * local_id, this.y - this.cell_height);

			break;
		case GridCell.RIGHT:
			local_id = (short) (perimeterPosition - (this.grid_h + this.grid_w));
			result.set(this.x + this.grid_w * this.cell_width, this.y + this.cell_height * local_id);

			break;
		case GridCell.UP:
			local_id = (short) (perimeterPosition - (this.grid_h * 2 + this.grid_w));
			result.set(this.x + this.cell_width * local_id, this.y + this.cell_height * this.grid_h);

			break;
		}

		return result;
	}

	/**
	 * Win is tested first, so reaching the target time wins even in a frame where losses also hit
	 * the limit. The state is recomputed every call and play keeps running after either result.
	 */
	public void update(float timeElapsed) {
		this.time_in_level += timeElapsed;		
		for (GridCell gc: this.contents) {
			gc.update(timeElapsed);
		}
		if (this.time_in_level >= this.target_time) {
			this.game_state = STATE_WIN;
		} else if (this.cells_lost >= this.max_lost_cells) {
			this.game_state = STATE_LOST;
		}
	}

	// InputProcessor Methods
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch coordinates grow downward, so y is flipped before being compared with the grid's
		// pixel rectangles.
		screenY = Gdx.graphics.getHeight() - screenY; // y-up, as the grid is drawn
		GridCell gc;

		for (int i = 0; i < this.contents.size; i++) {
			gc = this.contents.get(i);
			Rectangle aabb = new Rectangle(this.x + gc.getX() * this.cell_width, this.y
					+ gc.getY() * this.cell_height, this.cell_width, this.cell_height);

			if (aabb.contains(screenX, screenY)) {
				this.selected_cell = i;
				// Grabbing a tile destroys any blood inside it, and each destroyed cell counts as
				// lost.
				this.cells_lost += this.contents.get(this.selected_cell).killAllCells();
				break;
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (this.selected_cell >= 0 && this.selected_cell < this.contents.size) {
			// Snaps to the nearest quarter turn: 130 becomes round(1.44) * 90 = 90, and -100
			// becomes -90. GridCell normalises negatives later.
			this.contents.get(this.selected_cell).rotation = Math.round(this.contents
					.get(this.selected_cell).rotation / 90) * 90;
			
			this.cells_lost += this.contents.get(this.selected_cell).killAllCells();
			this.selected_cell = -1;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		screenY = Gdx.graphics.getHeight() - screenY; // y-up, as the grid is drawn
		if (this.selected_cell >= 0 && this.selected_cell < this.contents.size) {
			GridCell gc = this.contents.get(this.selected_cell);
			// Pointer offset from the tile centre, in the same y-up pixels as drawing.
			int rel_X = screenX - this.x - gc.getX() * this.cell_width - this.cell_width / 2;
			int rel_Y = screenY - this.y - gc.getY() * this.cell_height - this.cell_height / 2;

			// atan2 gives degrees in -180 to 180. A pointer straight above the centre yields 90,
			// so the tile follows the pointer angle continuously.
			float temp_rotation = (float) (Math.atan2(rel_Y, rel_X) * 180 / Math.PI);

			this.contents.get(this.selected_cell).rotation = temp_rotation;
			
			// Blood that enters the tile while it is being dragged is also destroyed on every drag
			// event.
			this.cells_lost += this.contents.get(this.selected_cell).killAllCells();
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Pixel size of the tile area, which can be below 360 because of the truncated cell size.
	 */
	public int getH() {
		return this.cell_height * this.grid_h;
	}

	public int getW() {
		return this.cell_width * this.grid_w;
	}

	/**
	 * Spawns one blood cell per outgoing heart slot into the tile touching it. The cell counts as
	 * lost if that tile's rotated inputs lack the matching side. Without a blood texture, nothing
	 * is spawned.
	 */
	public void newBloodCell() {
		if (this.cellTexture == null) return;
		for (short i = 0; i < (this.grid_w + this.grid_h) * 2; i++) {
			if (this.organs.containsKey(i)) {
				short type = this.organs.get(i);

				if (type == ORGAN_HEART_OUT) {
					short border = this.getBorderFromPerimeterPosition(i);

					Vector2 targetGridCell = this.getGridCellFromPerimeterPosition(i);

					for (int j = 0; j < this.contents.size; j++) {
						GridCell cell = this.contents.get(j);
						if (cell.x == targetGridCell.x && cell.y == targetGridCell.y) {
							// The ring side equals the side of the edge tile that faces it, so the
							// blood enters through that side.
							if (!cell.inputBloodCell(border)) this.cells_lost++;
						}
					}
				}

			}
		}
	}

	/**
	 * Maps a ring slot to the edge tile beside it. In a 3x3 grid, position 7 is RIGHT and gives
	 * tile (2, 1).
	 */
	private Vector2 getGridCellFromPerimeterPosition(short i) {
		Vector2 result = new Vector2();
		short border = this.getBorderFromPerimeterPosition(i);

		switch (border) {
		case GridCell.LEFT:
			result.set(0, i);
			break;
		case GridCell.UP:
			result.set(i - 2 * this.grid_h - this.grid_w, this.grid_h - 1);
			break;
		case GridCell.RIGHT:
			result.set(this.grid_w - 1, i - this.grid_w - this.grid_h);
			break;
		case GridCell.DOWN:
			result.set(i - this.grid_h, 0);
			break;
		}

		return result;
	}

	public void setCell(Texture bloodCell) {
		this.cellTexture = bloodCell;
		this.cellTextureRegion = new TextureRegion(bloodCell);
	}

	/**
	 * Receives blood leaving a tile through destinationSide. If the neighbour is inside the grid,
	 * the blood enters it through the opposite side or is counted lost. If the neighbour lies
	 * outside the grid, only an incoming heart slot accepts the blood.
	 */
	public void cellTransfer(GridCell from, short destinationSide) {
		// respective coordinate - depending on destination coordinate (prime
		// direction)

		short x_mod, y_mod;
		switch (destinationSide) {
		case GridCell.DOWN:
			x_mod = 0;
			y_mod = -1;
			break;
		case GridCell.LEFT:
			x_mod = -1;
			y_mod = 0;
			break;
		case GridCell.RIGHT:
			x_mod = 1;
			y_mod = 0;
			break;
		case GridCell.UP:
			x_mod = 0;
			y_mod = 1;
			break;
		default:
			x_mod = 1;
			y_mod = 0;
			break;
		}
		// Neighbour coordinates, which fall one step outside the grid when leaving an edge tile.
		short act_x = (short) (from.x + x_mod);
		short act_y = (short) (from.y + y_mod);

		if (act_x >= 0 && act_x < this.grid_w && act_y >= 0 && act_y < this.grid_h) {
			for (int i = 0; i < this.contents.size; i++) {
				GridCell cell = this.contents.get(i);
				if (act_x == cell.x && act_y == cell.y) {
					// Multiplying by 4 modulo 15 flips to the opposite side: RIGHT 4 gives 16 % 15
					// = 1, LEFT; DOWN 8 gives 32 % 15 = 2, UP.
					short inputSide = (short) (destinationSide * 4 % 0b1111);
					// GridCell.inputBloodCell -> return success or failure
					if (!cell.inputBloodCell(inputSide)) this.cells_lost++;
					return;
				}
			}
			return;
		}

		short perimeterCoord;

		// Leaving up or down keeps the column in range, while leaving left or right keeps the row,
		// so the in-range coordinate indexes along that edge.
		if (act_x >= 0 && act_x < this.grid_w) {
			perimeterCoord = getPerimeterFromBorderAndCoord(destinationSide, act_x);
		} else {
			perimeterCoord = getPerimeterFromBorderAndCoord(destinationSide, act_y);
		}

		// Blood is delivered only into an incoming heart. Any other organ, or a bare border,
		// counts as a lost cell.
		if (this.organs.containsKey(perimeterCoord)) {
			if (this.organs.get(perimeterCoord) != Grid.ORGAN_HEART_IN) this.cells_lost++;
		} else {
			this.cells_lost++;
		}
	}

	/**
	 * Inverse of getBorderFromPerimeterPosition. In a 3x3 grid, UP with column 1 gives 3 + 1 + 6 =
	 * 10.
	 */
	private short getPerimeterFromBorderAndCoord(short destinationSide, short respectiveCoord) {
		switch (destinationSide) {
		case GridCell.DOWN:
			respectiveCoord = (short) (this.grid_h + respectiveCoord);
			break;
		case GridCell.RIGHT:
			respectiveCoord = (short) (this.grid_w + respectiveCoord + (this.grid_h));
			break;
		case GridCell.UP:
			respectiveCoord = (short) (this.grid_w + respectiveCoord + (this.grid_h * 2));
			break;
		case GridCell.LEFT:
		default:
			break;
		}
		return respectiveCoord;
	}

	public byte getGameState() {
		return this.game_state;
	}
	
	/**
	 * Releases the textures and font this grid created. The atlas and blood texture passed in are
	 * not disposed here.
	 */
	public void dispose() {
		this.blueArrowTexture.dispose();
		this.redArrowTexture.dispose();
		this.heartTexture.dispose();
		this.default_font.dispose();
	}
}
