/*
 * Keeps a list of active Renderable items backed by a libGDX Pool, which creates new items through
 * newItem. obtain takes an item from the pool and prepares it with initItem, and add puts it in
 * the list. renderItems draws every listed item for one layer. removeFinished and clear return
 * items to the pool for reuse, so subclasses must fully reset state in initItem.
 */
package com.melrilin.gems;

import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.asset.ResourceLoader;

/**
 * Renders a list of Renderable items taken from a pool
 *
 */
public abstract class ItemGroup<T extends Renderable> implements Disposable{
	public abstract T newItem();
	public abstract void initItem(T item);
	private final com.badlogic.gdx.utils.Array<T> items;
	private final com.badlogic.gdx.utils.Pool<T> pool = new com.badlogic.gdx.utils.Pool<T>() {
		@Override
		protected T newObject () {
			return newItem();
		}
	};
	public ItemGroup() {
		items = new com.badlogic.gdx.utils.Array<T>();
	}
	/**
	 * The item is not put in the list, so callers must pass it to add before it renders.
	 */
	public T obtain() {
		T item = pool.obtain();
		initItem(item);
		return item;
	}
	public void add(T val) {
		items.add(val);
	}
    public void renderItems(ResourceLoader assets, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float delta, int layer) {
    	// Walks from the newest item to the oldest, so items added earlier are drawn later, on
    	// top.
    	for (int i = items.size-1; i >= 0; i--) {
    		T item = items.get(i);
    		prepareItem(item);
    		item.renderLayer(assets, sb, delta, layer);
    	}
    }
    /**
     * Items whose isDone is true go back to the pool. The backward loop keeps indices valid
     * while removing.
     */
    public void removeFinished() {
    	for (int i = items.size-1; i >= 0; i--) {
    		T item = items.get(i);
    		if (item.isDone()){
    			items.removeIndex(i);
    			pool.free(item);
    		}
    	}
    }
    /**
     * Every item goes back to the pool, whether or not it is done.
     */
    public void clear(){
    	for (int i = items.size-1; i >= 0; i--) {
    		T item = items.get(i);
    		items.removeIndex(i);
    		pool.free(item);
    	}
    }

    /**
     * Hook called before each item renders. By default it does nothing.
     */
    public void prepareItem(T item){
    	
    }

	@Override
	public void dispose() {
		this.clear();
		items.clear();
		pool.clear();
	}
}
