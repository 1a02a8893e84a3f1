package com.melrilin.gems.board;

import a.a.c;
import a.a.d;
import a.a.f;
import a.a.h;
import a.a.i;

/**
 * Every effect calls events.a(actor) first and hands the built sequence to events last. The shared
 * order must be kept when adding an effect.
 */
public class GemEffects
{
	public static void playAppear(i events, Entity actor)
	{
		events.a(actor);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f));
		parallel.a((d) d.a(actor, 3, 0.3f).a(1.2f, 1.2f).b(1, 0.0f)).a(2, 0.1f);
		parallel.a(events);
	}

	public static void playBounce(i events, Entity actor, float x, float y)
	{
		events.a(actor);

		c parallel = c.n();
		parallel.a(d.a(actor, 1, 0.5f).a(x, y).a(a.a.a.d.b));
		parallel.a(events);
	}

	public static void playSpin(i events, Entity actor, float x, float y, float speed)
	{
		events.a(actor);
		actor.b(1.0f, 1.0f);

		c parallel = c.n();
		parallel.a((d) d.a(actor, 3, speed).a(x, y).b(1, 0.0f));
		parallel.a(events);
	}

	/**
	 * The timings split speed: speed/4 for the first move, a speed/4 wait, then speed/2. The final
	 * target is x - 1000 and y + scale - 500.
	 */
	public static void playExplode(i events, Entity actor, float x, float y, float scale, float speed,
		float delay)
	{
		events.a(actor);
		setupSprite(actor, x, y, scale, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f)).a(d.a(actor, 5).d(1.0f))
			.a(d.a(actor, 1, speed / 4.0f).a(x, y + scale).a(h.a_4)).d(speed / 4.0f).o()
			.a(d.a(actor, 3, speed / 2.0f).a(3.0f, 3.0f).a(h.a_4))
			.a(d.a(actor, 1, speed / 2.0f).a(x - 1000.0f, y + scale - 500.0f).a(h.a_4))
			.p().a(actor);
		parallel.a(events);
	}

	/**
	 * Starts at 0.3 and 0.5, waits startDelay, rises to 1.0 over variation, then waits endDelay.
	 */
	public static void playFlash(i events, Entity actor, float x, float y, float intensity,
		float variation, float endDelay, float startDelay)
	{
		events.a(actor);
		setupSprite(actor, x, y, intensity, 0.3f, 0.3f, 0.5f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(0.3f, 0.3f)).a(d.a(actor, 5).d(0.5f)).d(startDelay).o()
			.a(d.a(actor, 3, variation).a(1.0f, 1.0f).a(h.a_4))
			.a(d.a(actor, 5, variation).d(1.0f).a(h.a_4)).p()
			.d(endDelay).a(actor);
		parallel.a(events);
	}

	/**
	 * Values start at 1.0 and the angle starts at 0. After delay, both values fall to 0 over
	 * duration.
	 */
	public static void playShatter(i events, Entity actor, float x, float y, float size,
		float duration, float angle, float spinTime, float delay)
	{
		events.a(actor);
		setupSprite(actor, x, y, size, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f)).a(d.a(actor, 5).d(1.0f)).a(d.a(actor, 4).d(0.0f))
			.a(d.a(actor, 4, spinTime).d(angle))
			.d(delay)
			.a(d.a(actor, 3, duration).a(0.0f, 0.0f).a(h.a_4))
			.a(d.a(actor, 5, duration).d(0.0f).a(h.a_4)).a(actor);
		parallel.a(events);
	}

	/**
	 * The target is the grid cell times z, for example col 3 and z 64 gives diffx 192. The delay
	 * step is added only when delay is above 0.
	 */
	public static void playSlide(i events, Entity actor, float x, float y, float z, float size,
		float speed, int col, int row, float delay)
	{
		events.a(actor);
		setupSpriteScaled(actor, x - 0.0f, y - 0.0f, size, size, 1.0f, 1.0f, 0.0f);
		float diffx = col * z - 0.0f;
		float diffy = row * z - 0.0f;

		c parallel = c.n();
		if (delay > 0.0f)
		{
			parallel.d(delay);
		}
		parallel.a(d.a(actor, 5).d(1.0f));
		parallel.a(d.a(actor, 1, speed).a(diffx, diffy).a(h.c_3));
		parallel.a(actor);
		parallel.a(events);
	}

	/**
	 * Starts at x and moves to 0 over 0.5, then runs action.
	 */
	public static void playSlideIn(i events, Entity actor, float x, f action)
	{
		events.a(actor);
		actor.a(x, 0.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 1, 0.5f).a(0.0f, 0.0f).a(a.a.a.d.b));
		parallel.a(action);
		parallel.a(events);
	}

	/**
	 * The mirror of playSlideIn: starts at 0 and moves to x over 0.5, then runs action.
	 */
	public static void playSlideOut(i events, Entity actor, float x, f action)
	{
		events.a(actor);
		actor.a(0.0f, 0.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 1, 0.5f).a(x, 0.0f).a(a.a.a.d.c));
		parallel.a(action);
		parallel.a(events);
	}

	/**
	 * getColor().L is forced to 1.0 first. Over delay the actor moves to y = -speed and L goes to
	 * 0.5.
	 */
	public static void playSink(i events, Entity actor, float speed, float delay)
	{
		events.a(actor);
		actor.a(0.0f, 0.0f);
		actor.getColor().L = 1.0f;

		c parallel = c.n();
		parallel.o();
		parallel.a(d.a(actor, 1, delay).a(0.0f, -speed))
			.a(d.a(actor, 5, delay).d(0.5f).a(h.a_4));
		parallel.p();
		parallel.a(actor);
		parallel.a(events);
	}

	/**
	 * The start is offset by 1.1 * speed and 1.5 * speed. delay is split into 0.2 and 0.8, for
	 * example delay 1.0 gives 0.2 and 0.8.
	 */
	public static void playPulse(i events, Entity actor, float cx, float cy, float speed, float delay,
		float seconds)
	{
		events.a(actor);
		setupSprite(actor, cx + 1.1f * speed, cy + 3.0f * speed / 2.0f, speed, 2.0f, 2.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3, 0.2f * delay).a(3.0f, 3.0f).a(h.a_4));
		parallel.d(0.8f * delay).a(actor);

		parallel.a(events);
	}

	public static void playGlow(i events, Entity actor, float cx, float cy, float intensity,
		float speed, float delay)
	{
		events.a(actor);
		setupSprite(actor, cx + intensity, cy + intensity, intensity, 2.0f, 2.0f, 1.0f);

		c parallel = c.n();
		parallel.d(speed).a(actor);
		parallel.a(events);
	}

	public static void playSwell(i events, Entity actor, float cx, float cy, float scale, float speed,
		float delay)
	{
		events.a(actor);
		setupSprite(actor, cx + scale * 0.8f, cy + scale * 0.8f, scale, 2.0f, 2.0f, 1.0f);

		c parallel = c.n();
		parallel.d(speed).a(actor);
		parallel.a(events);
	}

	/**
	 * The vertical targets are 0.55 * z then 0.65 * z above cy, for example z 100 gives +55 then
	 * +65.
	 */
	public static void playSparkle(i events, Entity actor, float cx, float cy, float z,
		float rate, float intensity)
	{
		events.a(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f)).a(d.a(actor, 5).d(1.0f)).o()
			.a(d.a(actor, 1, rate / 4.0f).a(cx, 0.55f * z + cy).a(h.a_4))
			.a(d.a(actor, 4, rate / 2.0f).d(360.0f).a(h.a_4)).p()
			.d(rate / 4.0f).o()
			.a(d.a(actor, 3, rate / 2.0f).a(0.1f, 0.1f).a(h.a_4))
			.a(d.a(actor, 4, rate / 2.0f).d(360.0f).a(h.a_4))
			.a(d.a(actor, 1, rate / 4.0f).a(cx, 0.65f * z + cy).a(h.a_4)).p()
			.a(actor);
		parallel.a(events);
	}

	public static void playWobble(i events, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		events.a(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.5f, 1.5f)).a(d.a(actor, 4).d(60.0f))
			.d(division).o()
			.a(d.a(actor, 3, rate).a(0.8f, 0.8f).a(h.f_3))
			.a(d.a(actor, 4, rate).d(0.0f).a(h.f_3)).p().a(actor);
		parallel.a(events);
	}

	public static void playDrop(i events, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		events.a(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f)).a(d.a(actor, 5).d(1.0f)).d(division).o()
			.a(d.a(actor, 3, rate).a(0.0f, 0.0f).a(h.a_4))
			.a(d.a(actor, 5, rate).d(0.0f).a(h.a_4)).p().a(actor);
		parallel.a(events);
	}

	public static void playRing(i events, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		events.a(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(1.0f, 1.0f)).a(d.a(actor, 5).d(1.0f)).d(division).o()
			.a(d.a(actor, 3, rate).a(2.0f, 2.0f).a(h.w))
			.a(d.a(actor, 5, rate).d(0.9f).a(h.a_4)).p().a(actor);
		parallel.a(events);
	}

	public static void playBlink(i events, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		events.a(actor);
		setupSprite(actor, cx, cy, z, 0.3f, 0.3f, 0.5f);

		c parallel = c.n();
		parallel.a(d.a(actor, 3).a(0.3f, 0.3f)).a(d.a(actor, 5).d(0.5f)).o()
			.a(d.a(actor, 3, rate).a(1.0f, 1.0f).a(h.a_4))
			.a(d.a(actor, 5, rate).d(1.0f).a(h.a_4)).p().d(division)
			.a(actor);
		parallel.a(events);
	}

	/**
	 * Uses the same scale for both sx and sy.
	 */
	public static void setupSprite(Entity entity, float x, float y, float scale,
		float ox, float oy, float a)
	{
		setupSpriteScaled(entity, x, y, scale, scale, ox, oy, a);
	}

	/**
	 * The a argument is written to getColor().L. The remaining setters run in a fixed order before
	 * any sequence is built.
	 */
	public static void setupSpriteScaled(Entity entity, float x, float y, float sx, float sy,
		float ox, float oy, float a)
	{
		entity.b(ox, oy);
		entity.getColor().L = a;
		entity.a(x, y);
		entity.f(0);
		entity.c(sx);
		entity.d(sy);
		entity.g(0.0f);
	}
}
