package com.melrilin.gems;

import com.badlogic.gdx.f;
import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.utils.d;

public class TextureHolder implements d{
	private com.badlogic.gdx.graphics.m texture;
	private b region;
	private com.badlogic.gdx.graphics.glutils.m frameBuffer;
	/**
	 * Takes ownership of fbuffer, which c() releases. With a null name, the region is built from
	 * the region file alone, without a separate texture.
	 */
	public TextureHolder(String name, String region, com.badlogic.gdx.graphics.glutils.m fbuffer){
		this.frameBuffer = fbuffer;
		if (name != null){
			texture = new com.badlogic.gdx.graphics.m(f.e.b(name), true);
			texture.a(com.badlogic.gdx.graphics.m.a_2.MipMapLinearNearest, com.badlogic.gdx.graphics.m.a_2.Linear);
		}
		if (texture != null){
			this.region = new b(f.e.b(region), new com.badlogic.gdx.graphics.g2d.k(texture), true);
		}else{
			this.region = new b(f.e.b(region), true);
		}
	}
	public b getRegion(){
		return region;
	}
	/**
	 * Releases texture, frame buffer and region, then nulls each, so a second call does nothing.
	 */
	@Override
	public void c(){
		if (texture != null){
			texture.c();
		}
		texture = null;
		if (frameBuffer != null){
			frameBuffer.c();
		}
		frameBuffer = null;
		if (region != null){
			region.c();
		}
		region = null;
	}
}
