package com.dranerel.hearttraffic.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dranerel.hearttraffic.HeartTraffic;

public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Heart Traffic");
		// The grid takes 360 pixels, and its border one cell more on each side
		config.setWindowedMode(800, 640);
		// The grid is centred only once, in loadLevel, from the window size, so a resized window
		// would leave it off centre.
		config.setResizable(false);
		new Lwjgl3Application(new HeartTraffic(), config);
	}
}
