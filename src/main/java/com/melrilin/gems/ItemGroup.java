package com.melrilin.gems;

import com.badlogic.gdx.utils.d;
import com.melrilin.gems.asset.ResourceLoader;

/**
 * Renders a list of Renderable items taken from a pool
 *
 */
public abstract class ItemGroup<T extends Renderable> implements d{
	public abstract T newItem();
	public abstract void initItem(T item);
	private final com.badlogic.gdx.utils.a_2<T> items;
	/**
	 * The pool's factory method creates items through newItem.
	 */
	private final com.badlogic.gdx.utils.s<T> pool = new com.badlogic.gdx.utils.s<T>() {
		@Override
		protected T b () {
			return newItem();
		}
	};
	public ItemGroup() {
		items = new com.badlogic.gdx.utils.a_2<T>();
	}
	/**
	 * initItem runs on every obtained item, new or reused, so it must clear leftover state. The
	 * item is not added to the list; call add for that.
	 */
	public T obtain() {
		T item = pool.c();
		initItem(item);
		return item;
	}
	public void add(T val) {
		items.a(val);
	}
    /**
     * Walks from last added to first, calling prepareItem before each render.
     */
    public void renderItems(ResourceLoader assets, com.badlogic.gdx.graphics.g2d.i sb, float delta, int layer) {
    	for (int i = items.b-1; i >= 0; i--) {
    		T item = items.a(i);
    		prepareItem(item);
    		item.renderLayer(assets, sb, delta, layer);
    	}
    }
    /**
     * Items whose isVisible is true go back to the pool. The backward loop keeps indices valid
     * while removing.
     */
    public void removeFinished() {
    	for (int i = items.b-1; i >= 0; i--) {
    		T item = items.a(i);
    		if (item.isVisible()){
    			items.b(i);
    			pool.a(item);
    		}
    	}
    }
    public void clear(){
    	for (int i = items.b-1; i >= 0; i--) {
    		T item = items.a(i);
    		items.b(i);
    		pool.a(item);
    	}
    }

    public void prepareItem(T item){
    	
    }

	/**
	 * Items go back to the pool before both the list and the pool are emptied.
	 */
	@Override
	public void c() {
		this.clear();
		items.d();
		pool.d();
	}
}
