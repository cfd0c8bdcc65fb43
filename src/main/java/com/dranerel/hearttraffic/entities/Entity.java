package com.dranerel.hearttraffic.entities;

public class Entity {
	// Position: in pixels for the grid, in grid coordinates for its cells
	public int x;
	public int y;

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}
}
