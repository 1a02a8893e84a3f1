/*
 * Holds three values set once by the constructor, with no setters, and exposes them through the
 * Identified accessors: getLevelCount returns the id, getTitle the price text and getTier the coin
 * count.
 */
package com.melrilin.gems;

/**
 * A coin pack on sale: the id the platform buys it by, its price text and the coins it gives.
 */
public class Product implements Identified {
	private int id;
	private String price;
	private int coins;

	public Product(int id, String price, int coins) {
		this.id = id;
		this.price = price;
		this.coins = coins;
	}

	@Override
	public int getLevelCount() {
		return id;
	}

	@Override
	public String getTitle() {
		return price;
	}

	@Override
	public int getTier() {
		return coins;
	}
}
