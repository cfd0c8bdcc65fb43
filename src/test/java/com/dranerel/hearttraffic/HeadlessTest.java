package com.dranerel.hearttraffic;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

import org.junit.BeforeClass;

// Runs the game's classes without a window: a HeadlessApplication loads the natives and Gdx.files,
// GL is a mock on which shaders compile, and Graphics is a mock of a window of the launcher's size.
public abstract class HeadlessTest {
	public static final int WIDTH = 800, HEIGHT = 640;

	@BeforeClass
	public static void startHeadless() {
		// Only one application is created per run; later test classes reuse it.
		if (Gdx.app == null) {
			new HeadlessApplication(new ApplicationAdapter() {});
		}
		// Every IntBuffer out-parameter gets 1 at index 0, so status queries such as compile
		// status read as success.
		Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
			for (Object argument : invocation.getArguments()) {
				if (argument instanceof IntBuffer) {
					((IntBuffer) argument).put(0, 1);
				}
			}
			Class<?> type = invocation.getMethod().getReturnType();
			// Ints return 1 as a nonzero handle, and strings return a non-null name.
			return type == int.class ? 1 : type == String.class ? "name" : RETURNS_DEFAULTS.answer(invocation);
		});
		// getDeltaTime returns 0 unless a test stubs it.
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(WIDTH);
		when(Gdx.graphics.getHeight()).thenReturn(HEIGHT);
	}
}
