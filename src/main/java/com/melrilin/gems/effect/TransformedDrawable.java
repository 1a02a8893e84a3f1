/*
 * Draws its content through a transform built from an Entity's position, rotation, scale and
 * colour. Afterwards it restores the batch's previous matrix and colour. setContent and setActor
 * copy the content's natural size onto the actor, so rotation and scaling pivot about the
 * content's centre. Each draw snapshots the batch state, composes the actor transform on top of
 * it, draws the content and puts the snapshot back.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.melrilin.gems.board.Entity;

public class TransformedDrawable implements Drawable {

	private Drawable content;
	private Entity actor;
	
	/**
	 * Reused across draws. savedTransform holds the batch matrix taken at the start of the current
	 * draw.
	 */
	private Matrix4 transform;
	private Matrix4 savedTransform;
	
	private Color savedColor;
	
	public TransformedDrawable() {
		
		transform = new Matrix4();
		savedTransform = new Matrix4();
		savedColor = new Color(Color.WHITE);
	}
	
	/**
	 * Called from both setters, so the sizes match whichever is called first; only these two
	 * setters resize the actor.
	 */
	private void syncSize() {
		if (content != null && actor != null) {
			actor.setWidth(content.getWidth());
			actor.setHeight(content.getHeight());
		}
	}
	
	/**
	 * Starts from the saved batch matrix, so the actor transform nests inside the caller's own
	 * transform.
	 */
	protected void applyTransform(SpriteBatch batch) {
		
		// Without an actor the content draws with the caller's transform.
		transform.idt();
		transform.mul(savedTransform);
		if (content != null && actor != null) {
			
			final float WIDTH = actor.getWidth();
			final float HEIGHT = actor.getHeight();
			final float SCALE_X = actor.getScaleX();
			final float SCALE_Y = actor.getScaleY();
			final float ROTATION = actor.getRotation();
			
			
			Color color = actor.getColor();	
			
			if (color != null) batch.setColor(color);
			
			// rotate and scale around the actor's center
			transform.translate(actor.getX() + WIDTH / 2, actor.getY() + HEIGHT / 2, 0);
			transform.rotate(0, 0, 1, ROTATION);
			transform.scale(SCALE_X, SCALE_Y, 1);
			transform.translate(-WIDTH / 2, -HEIGHT / 2, 0);
			
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if (content != null) {
			// The snapshot must be taken before applyTransform, because that call may change the
			// batch colour.
			savedColor.set(batch.getColor());
			savedTransform.set(batch.getTransformMatrix());
			
			applyTransform(batch);
			
			// In libGDX this flushes any sprites already queued, so they keep the previous matrix.
			batch.setTransformMatrix(transform);
			
			content.draw(batch, x, y, width, height);
			
			batch.setTransformMatrix(savedTransform);
			batch.setColor(savedColor);
		}
	}
	
	
	public void setContent(Drawable content) {
		this.content = content;
		syncSize();
	}


	public void setActor(Entity actor) {
		this.actor = actor;
		syncSize();
	}
	


	@Override
	public float getWidth() {
		return content != null ? content.getWidth() : 0;
	}


	@Override
	public float getHeight() {
		return content != null ? content.getHeight() : 0;
	}
}
