/*
 * Models one rotatable pipe tile: a 4-bit mask of open sides, a rotation, and the blood cells
 * travelling through it. Each blood cell is stored across three parallel arrays (progress, entry
 * side and fork choice) that are added, removed and cleared together by index. update advances
 * progress and, at the far edge, asks the parent grid to pass the cell through the side
 * getDestination picks from the rotated mask.
 */
package com.dranerel.hearttraffic.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GridCell extends Entity {
	public TextureRegion textureRegion;
	public float rotation = 0;
	public short type;
	public short in;
	
	// Reference to parent grid
	public Grid parent;
	
	// BloodCell set
	public Array<Float> bloodCells; // Progress through the cell, from 0 to 1
	public Array<Short> cellEntryPoints;
	private Array<Boolean> cellDirection; // DIR==TRUE => ENTRY->PRIME/ORDERED, DIR==FALSE => ENTRY->SECOND
	/**
	 * Flips after every accepted cell, so successive cells alternate branches at a fork.
	 */
	private boolean direction_switch = true;
	
	// in is a bit-flag that indicates the inputs to the grid-cell block.
	// binary 1111 == in every direction
	// 0001 = Left, 0100 == Right, 0010 == Up, 1000 == Down
	public static final short ORDINARY = 0;
	public static final short HEART_IN = 1;
	public static final short HEART_OUT = 2;
	public static final short LUNGS_IN = 3;
	public static final short LUNGS_OUT = 4;
	
	// Binary indicators of direction:
	public static final short LEFT = 1, RIGHT = 4, UP = 2, DOWN = 8;

	public GridCell(short type, short in, Grid parent) {
		this.type = type;
		this.in = in;
		
		// Initialize the arrays
		this.bloodCells = new Array<Float>(true, 10);
		this.cellEntryPoints = new Array<Short>(true, 10);
		this.cellDirection = new Array<Boolean>(true, 10);
		
		this.parent = parent;
	}

	public short getDiscreetRotation() {
		// Folds rotation into 0 to 360 for values above -360. The quarter count can round to 4, as
		// with 350, and a shift of 4 leaves the mask unchanged, just like 0.
		this.rotation = (this.rotation + 360) % 360;
		return (short) (Math.round(this.rotation / 90));
	}

	public short getRealInputs() {
		// Using binary shifts/masks/operations to rotate the in variable
		// according to rotation
		short dr = this.getDiscreetRotation();

		byte real_in = (byte) this.in;
		// Rotates the 4 bits right by dr. For in 5 (LEFT and RIGHT) with dr 1: 5 >>> 1 = 2, OR 5
		// << 3 = 42, masked to 10, which is UP and DOWN.
		real_in >>>= dr;
		real_in |= this.in << (4 - dr);
		real_in &= 0b1111;

		return real_in;
	}
	
	public boolean inputBloodCell(short side) {
		boolean result;
		short real_in = this.getRealInputs();
		
		// if side&real_in == side, then the direction is present on the inputs (after rotation)
		
		if ((side & real_in) == side) {
			this.bloodCells.add(0f);
			this.cellEntryPoints.add(side);
			this.cellDirection.add(this.direction_switch);
			this.direction_switch = !this.direction_switch;
			
			result = true;
		} else {
			// DISCARD!!!
			result = false;
		}
		
		return result;
	}
	
	public Vector2 getCellPosition(int id, int w, int h) {
		float t = this.bloodCells.get(id);
		short entry = this.cellEntryPoints.get(id);
		
		Vector2 mid = new Vector2(w/2,h/2);
		Vector2 result = new Vector2();
		
		Vector2 start = getPointFromSide(entry, w, h);
		Vector2 end = getPointFromSide(getDestination(entry, this.cellDirection.get(id)), w, h);
		
		// Two straight legs: entry edge midpoint to tile centre over the first half of progress,
		// then centre to exit edge. At t 0.25, the cell is halfway to the centre.
		if (t < .5) {
			t *= 2;
			result = new Vector2(start.x * (1-t) + mid.x *t , start.y * (1-t) + mid.y *t );
		} else {
			t *= 2;
			t -= 1;
			result = new Vector2(mid.x * (1-t) + end.x *t , mid.y * (1-t) + end.y *t );
		}
		
		return result;
	}
	
	private short getDestination(short entry, boolean celldirection) {
		// Combination of entry and direction
		short result;
		short real_in = getRealInputs();
		// Straight through first. If the opposite side is closed, entry is removed from the open
		// sides. With open sides 11 entering LEFT, the remaining sides are 10, so first is UP and
		// second is DOWN.
		short path_fwd = (short) ((entry) * 4 % 0b1111);
		
		if ((path_fwd & real_in) == path_fwd) {
			result = path_fwd;
		} else {
			// Circle path cannot be completed in linear direction, calculate drop
			short dest = (short) (real_in ^ entry);
			
			if (dest == GridCell.DOWN || dest == GridCell.UP || 
					dest == GridCell.LEFT || dest == GridCell.RIGHT) {
				result = dest;
			} else {
				short first = 0, second = 0;
				// Scans in ascending bit order, so first is always the lowest open side.
				for (short s: new short[]{GridCell.LEFT,GridCell.UP,GridCell.RIGHT,GridCell.DOWN}) {
					if ((dest & s) == s) {
						first = s;
						second = (short) (dest - s);
						break;
					}
				}
				
				if (celldirection) {
					result = first;
				} else {
					result = second;
				}
			}
			
		}
		
		return result;
	}
	
	private Vector2 getPointFromSide(short entry, int w, int h) {
		Vector2 vector;
		switch (entry) {
		case GridCell.LEFT:
			vector = new Vector2(0, h/2);
			break;
		case GridCell.DOWN:
			vector = new Vector2(w/2, 0);
			break;
		case GridCell.RIGHT:
			vector = new Vector2(w, h/2);
			break;
		case GridCell.UP:
			vector = new Vector2(w/2, h);
			break;
		default:
			vector = new Vector2();
			break;
		}
		return vector;
	}
	
	public float getCellRotation(int id) {
		return 0;
	}
	
	public void update(float timeElapsed) {
		// Progress grows by a third per second, so crossing a tile takes three seconds.
		float passed_interval = timeElapsed / 3; 
		
		for (int i = 0; i < this.bloodCells.size; i++) {
			float f = this.bloodCells.get(i);
			
			f += passed_interval;
			
			if (f >= 1) {
				// next cell;
				this.parent.cellTransfer(
						this, 
						this.getDestination(
								this.cellEntryPoints.get(i),
								this.cellDirection.get(i)
						)
				);
				
				// All three arrays drop the same index to stay aligned.
				this.bloodCells.removeIndex(i);
				this.cellEntryPoints.removeIndex(i);
				this.cellDirection.removeIndex(i);
			} else {
				this.bloodCells.set(i, f);
			}
		}
	}

	/**
	 * Returns the number removed so the grid can add it to its lost count.
	 */
	public int killAllCells() {
		int killed = this.bloodCells.size;
		
		this.bloodCells.clear();
		this.cellEntryPoints.clear();
		this.cellDirection.clear();
		
		return killed;
	}
}
