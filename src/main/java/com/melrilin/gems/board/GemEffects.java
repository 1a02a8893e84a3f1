/*
 * Builds short tween-engine animations for an Entity. Each static method may first reset the
 * entity's size, position, alpha and origin through setupSprite or setupSpriteScaled, then builds
 * one Timeline sequence of set, to and pause steps. Most effects pass the actor itself as the
 * timeline callback, so the actor is told when the sequence finishes. playSlideIn and playSlideOut
 * take a separate callback, and playAppear, playBounce and playSpin set none. The tween type
 * numbers go straight to the engine and must be ones the Entity's registered accessor handles.
 */
package com.melrilin.gems.board;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

/**
 * Every effect calls tweenManager.killTarget(actor) first and hands the built sequence to
 * tweenManager last. The shared order must be kept when adding an effect.
 */
public class GemEffects
{
	public static void playAppear(TweenManager tweenManager, Entity actor)
	{
		tweenManager.killTarget(actor);

		Timeline parallel = Timeline.createSequence();
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f));
		// repeat(2, 0.1f) applies to the whole timeline, so the grow-and-yoyo plays three times: 3
		// × 0.6 s plus two 0.1 s gaps is 2.0 s.
		parallel.push(Tween.to(actor, 3, 0.3f).target(1.2f, 1.2f).repeatYoyo(1, 0.0f)).repeat(2, 0.1f);
		parallel.start(tweenManager);
	}

	public static void playBounce(TweenManager tweenManager, Entity actor, float x, float y)
	{
		tweenManager.killTarget(actor);

		Timeline parallel = Timeline.createSequence();
		// Reaches (x, y) on type 1 after 0.5 s, easing out so it slows near the end.
		parallel.push(Tween.to(actor, 1, 0.5f).target(x, y).ease(aurelienribon.tweenengine.equations.Cubic.OUT));
		parallel.start(tweenManager);
	}

	public static void playSpin(TweenManager tweenManager, Entity actor, float x, float y, float speed)
	{
		tweenManager.killTarget(actor);
		actor.setScaleAndOrigin(1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// Goes to (x, y) over speed seconds and yoyos back once, so the run lasts 2 × speed.
		parallel.push(Tween.to(actor, 3, speed).target(x, y).repeatYoyo(1, 0.0f));
		parallel.start(tweenManager);
	}

	public static void playExplode(TweenManager tweenManager, Entity actor, float x, float y, float scale, float speed,
		float delay)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, x, y, scale, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// The timing splits speed into quarters: speed/4 moving type 1 to (x, y + scale), a
		// speed/4 pause, then a speed/2 parallel step. With speed 1.0 that is 0.25 + 0.25 + 0.5 =
		// 1.0 s.
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f))
			.push(Tween.to(actor, 1, speed / 4.0f).target(x, y + scale).ease(TweenEquations.easeNone)).pushPause(speed / 4.0f).beginParallel()
			.push(Tween.to(actor, 3, speed / 2.0f).target(3.0f, 3.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 1, speed / 2.0f).target(x - 1000.0f, y + scale - 500.0f).ease(TweenEquations.easeNone))
			.end().setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playFlash(TweenManager tweenManager, Entity actor, float x, float y, float intensity,
		float variation, float endDelay, float startDelay)
	{
		tweenManager.killTarget(actor);
		// intensity becomes width and height; the 0.3, 0.3 and 0.5 passed here are written again
		// by the two set tweens that open the sequence.
		setupSprite(actor, x, y, intensity, 0.3f, 0.3f, 0.5f);

		Timeline parallel = Timeline.createSequence();
		// Total length is startDelay + variation + endDelay, because the two variation-long tweens
		// run side by side.
		parallel.push(Tween.set(actor, 3).target(0.3f, 0.3f)).push(Tween.set(actor, 5).target(0.5f)).pushPause(startDelay).beginParallel()
			.push(Tween.to(actor, 3, variation).target(1.0f, 1.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 5, variation).target(1.0f).ease(TweenEquations.easeNone)).end()
			.pushPause(endDelay).setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playShatter(TweenManager tweenManager, Entity actor, float x, float y, float size,
		float duration, float angle, float spinTime, float delay)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, x, y, size, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// Every step here runs one after another, so the run lasts spinTime + delay + 2 ×
		// duration; for example 0.2 + 0.1 + 2 × 0.3 = 0.9 s.
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).push(Tween.set(actor, 4).target(0.0f))
			.push(Tween.to(actor, 4, spinTime).target(angle))
			.pushPause(delay)
			.push(Tween.to(actor, 3, duration).target(0.0f, 0.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 5, duration).target(0.0f).ease(TweenEquations.easeNone)).setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playSlide(TweenManager tweenManager, Entity actor, float x, float y, float z, float size,
		float speed, int col, int row, float delay)
	{
		tweenManager.killTarget(actor);
		// Width and height both take size, and getColor().a starts at 0 until the type 5 set runs.
		setupSpriteScaled(actor, x, y, size, size, 1.0f, 1.0f, 0.0f);
		// Tween targets are absolute values, not offsets from x and y: col 2 with z 64 gives diffx
		// 128.
		float diffx = col * z;
		float diffy = row * z;

		Timeline parallel = Timeline.createSequence();
		// A zero or negative delay adds no pause.
		if (delay > 0.0f)
		{
			parallel.pushPause(delay);
		}
		parallel.push(Tween.set(actor, 5).target(1.0f));
		parallel.push(Tween.to(actor, 1, speed).target(diffx, diffy).ease(TweenEquations.easeOutQuad));
		parallel.setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playSlideIn(TweenManager tweenManager, Entity actor, float x, TweenCallback action)
	{
		tweenManager.killTarget(actor);
		// Starts from (x, 0) and tweens type 1 to (0, 0) in 0.5 s; the caller's action, not the
		// actor, receives the callback.
		actor.setPosition(x, 0.0f);

		Timeline parallel = Timeline.createSequence();
		parallel.push(Tween.to(actor, 1, 0.5f).target(0.0f, 0.0f).ease(aurelienribon.tweenengine.equations.Cubic.OUT));
		parallel.setCallback(action);
		parallel.start(tweenManager);
	}

	public static void playSlideOut(TweenManager tweenManager, Entity actor, float x, TweenCallback action)
	{
		tweenManager.killTarget(actor);
		// Mirror of playSlideIn: starts from (0, 0) and tweens type 1 to (x, 0), easing in and
		// out.
		actor.setPosition(0.0f, 0.0f);

		Timeline parallel = Timeline.createSequence();
		parallel.push(Tween.to(actor, 1, 0.5f).target(x, 0.0f).ease(aurelienribon.tweenengine.equations.Cubic.INOUT));
		parallel.setCallback(action);
		parallel.start(tweenManager);
	}

	/**
	 * getColor().a is forced to 1.0 first. Over duration the actor moves to y = -speed and a goes
	 * to 0.5.
	 */
	public static void playSink(TweenManager tweenManager, Entity actor, float speed, float duration)
	{
		tweenManager.killTarget(actor);
		actor.setPosition(0.0f, 0.0f);
		actor.getColor().a = 1.0f;

		Timeline parallel = Timeline.createSequence();
		// Both tweens sit in one parallel block, so they start together and finish after duration.
		parallel.beginParallel();
		parallel.push(Tween.to(actor, 1, duration).target(0.0f, -speed))
			.push(Tween.to(actor, 5, duration).target(0.5f).ease(TweenEquations.easeNone));
		parallel.end();
		parallel.setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playPulse(TweenManager tweenManager, Entity actor, float cx, float cy, float speed, float delay,
		float seconds)
	{
		tweenManager.killTarget(actor);
		// Position is offset from (cx, cy) by 1.1 and 1.5 times speed, so speed 10 gives (cx + 11,
		// cy + 15); speed also sets width and height.
		setupSprite(actor, cx + 1.1f * speed, cy + 3.0f * speed / 2.0f, speed, 2.0f, 2.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// 0.2 × delay of tween plus 0.8 × delay of pause makes the whole run last delay.
		parallel.push(Tween.to(actor, 3, 0.2f * delay).target(3.0f, 3.0f).ease(TweenEquations.easeNone));
		parallel.pushPause(0.8f * delay).setCallback(actor);

		parallel.start(tweenManager);
	}

	public static void playGlow(TweenManager tweenManager, Entity actor, float cx, float cy, float intensity,
		float speed, float delay)
	{
		tweenManager.killTarget(actor);
		// Offsets by intensity on both axes and uses it as the size; the timeline is only a pause
		// of speed before the callback.
		setupSprite(actor, cx + intensity, cy + intensity, intensity, 2.0f, 2.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		parallel.pushPause(speed).setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playSwell(TweenManager tweenManager, Entity actor, float cx, float cy, float scale, float speed,
		float delay)
	{
		tweenManager.killTarget(actor);
		// Same shape as playGlow but offset by 0.8 × scale; again only a pause of speed runs.
		setupSprite(actor, cx + scale * 0.8f, cy + scale * 0.8f, scale, 2.0f, 2.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		parallel.pushPause(speed).setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playSparkle(TweenManager tweenManager, Entity actor, float cx, float cy, float z,
		float rate, float intensity)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// A parallel block lasts as long as its longest child, so this runs rate/2 + rate/4 pause
		// + rate/2 = 1.25 × rate; rate 0.8 gives 1.0 s.
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).beginParallel()
			.push(Tween.to(actor, 1, rate / 4.0f).target(cx, 0.55f * z + cy).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 4, rate / 2.0f).target(360.0f).ease(TweenEquations.easeNone)).end()
			.pushPause(rate / 4.0f).beginParallel()
			.push(Tween.to(actor, 3, rate / 2.0f).target(0.1f, 0.1f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 4, rate / 2.0f).target(360.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 1, rate / 4.0f).target(cx, 0.65f * z + cy).ease(TweenEquations.easeNone)).end()
			.setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playWobble(TweenManager tweenManager, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// Starts from 1.5 on type 3 and 60 on type 4, waits division, then eases both out to 0.8
		// and 0 over rate; total division + rate.
		parallel.push(Tween.set(actor, 3).target(1.5f, 1.5f)).push(Tween.set(actor, 4).target(60.0f))
			.pushPause(division).beginParallel()
			.push(Tween.to(actor, 3, rate).target(0.8f, 0.8f).ease(TweenEquations.easeOutCubic))
			.push(Tween.to(actor, 4, rate).target(0.0f).ease(TweenEquations.easeOutCubic)).end().setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playDrop(TweenManager tweenManager, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// After the division pause, types 3 and 5 fall to 0 together over rate.
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).pushPause(division).beginParallel()
			.push(Tween.to(actor, 3, rate).target(0.0f, 0.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 5, rate).target(0.0f).ease(TweenEquations.easeNone)).end().setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playRing(TweenManager tweenManager, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, cx, cy, z, 1.0f, 1.0f, 1.0f);

		Timeline parallel = Timeline.createSequence();
		// easeInBack dips below the start value before rising, so type 3 first goes under 1.0 and
		// then ends at 2.0.
		parallel.push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).pushPause(division).beginParallel()
			.push(Tween.to(actor, 3, rate).target(2.0f, 2.0f).ease(TweenEquations.easeInBack))
			.push(Tween.to(actor, 5, rate).target(0.9f).ease(TweenEquations.easeNone)).end().setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void playBlink(TweenManager tweenManager, Entity actor, float cx, float cy, float z,
		float rate, float division)
	{
		tweenManager.killTarget(actor);
		setupSprite(actor, cx, cy, z, 0.3f, 0.3f, 0.5f);

		Timeline parallel = Timeline.createSequence();
		// Grows both types to 1.0 over rate first, then holds for division before the callback.
		parallel.push(Tween.set(actor, 3).target(0.3f, 0.3f)).push(Tween.set(actor, 5).target(0.5f)).beginParallel()
			.push(Tween.to(actor, 3, rate).target(1.0f, 1.0f).ease(TweenEquations.easeNone))
			.push(Tween.to(actor, 5, rate).target(1.0f).ease(TweenEquations.easeNone)).end().pushPause(division)
			.setCallback(actor);
		parallel.start(tweenManager);
	}

	public static void setupSprite(Entity entity, float x, float y, float scale,
		float ox, float oy, float a)
	{
		// Uniform form: scale is used for both width and height.
		setupSpriteScaled(entity, x, y, scale, scale, ox, oy, a);
	}

	/**
	 * The a argument is written to getColor().a. The remaining setters run in a fixed order before
	 * any sequence is built.
	 */
	public static void setupSpriteScaled(Entity entity, float x, float y, float sx, float sy,
		float ox, float oy, float a)
	{
		entity.setScaleAndOrigin(ox, oy);
		entity.getColor().a = a;
		entity.setPosition(x, y);
		entity.setZIndex(0);
		entity.setWidth(sx);
		entity.setHeight(sy);
		entity.setOriginY(0.0f);
	}
}
