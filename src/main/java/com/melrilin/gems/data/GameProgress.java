/*
 * Keeps the player's item counts, coin balance, rating, ad flag and countdown bonus in one
 * process-wide object backed by the libGDX preferences store "gamebonus2". initInstance must run
 * once, after Gdx.app exists, because getInstance returns null until then. The constructor loads
 * each value, and the mutators write the changed key back, most of them flushing at once. buyItem
 * checks the coin balance against getCost before adding an item and calling spendCoins.
 * grantReward routes product ids to moves, coin packs, ad removal and rating boosts. The bonus
 * countdown advances when tickBonus is polled and restarts through resetBonus.
 */
package com.melrilin.gems.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melrilin.gems.Product;

import java.util.ArrayList;

public class GameProgress {

	
	/**
	 * Null until initInstance runs, because getInstance never creates it.
	 */
	private static GameProgress instance = null;
	
	private int moves;
	private int hammers;
	private int shuffles;
	private int coins;
	/**
	 * Grows with paid products through rewardPurchase; any value above 1 makes isAdFree true even
	 * when ads were not removed.
	 */
	private float rating;
	private boolean adsRemoved;
	private int earnedCoins;
	/**
	 * Seconds left on the bonus countdown, paired with bonusTimestamp, the wall-clock millisecond
	 * at which the countdown last advanced; tickBonusTimer turns the gap between them into whole
	 * seconds.
	 */
	private int bonusSeconds;
	private long bonusTimestamp;
	private long lastSystemTime;
	
	private Preferences prefs;
	
	/**
	 * Reused by getBonusTimeText so that a call does not allocate a new buffer.
	 */
	private StringBuffer timeBuffer;
	private ArrayList<Product> purchases;
	private ArrayList<Product> products;
	
	private GameProgress() {
		timeBuffer = new StringBuffer();
		
		prefs = Gdx.app.getPreferences("gamebonus2");
		
		// First-launch defaults are 2 moves, 2 hammers, 2 shuffles and 100 coins. The
		// constructor only reads and writes nothing back.
		setMoves(prefs.getInteger("moves", 2));
		setHammers(prefs.getInteger("hammer", 2));
		setShuffles(prefs.getInteger("colorhammer", 2));
		setCoins(prefs.getInteger("coins", 100), false);
		setEarnedCoins(prefs.getInteger("earncoins", 0), false);
		setAdsRemoved(prefs.getBoolean("ads", false));
		setRating(prefs.getFloat("rating", 0f), false);
		lastSystemTime = prefs.getLong("systemtime");
		setBonusSeconds(prefs.getInteger("sbonus", 0));
		// When no timestamp was ever saved, the countdown is measured from the moment of loading.
		bonusTimestamp = prefs.getLong("stimebonus", System.currentTimeMillis());
		
	}
	
	// item types: 0 moves, 1 hammer, 3 shuffle
	public static int getCost(int type) {
		// Shuffles cost 25 coins. Every other type, including unknown ones, costs 50.
		int cost = 50;
		switch (type) {
		case 3:
			cost = 25;
			break;
		}
		return cost;
	}
	
	/**
	 * Synchronized so that two threads cannot both see null and build two instances; later calls
	 * do nothing.
	 */
	public static synchronized void initInstance() {
		if (instance== null) {
			instance = new GameProgress();
		}
	}
	
	/**
	 * Passing save as false lets the constructor load a value without writing it straight back.
	 */
	private void setCoins(int coins, boolean save) {
		this.coins = coins;
		if (save) saveInt("coins", this.coins);
		
	}

	/**
	 * Flushes on every write, so the counter change reaches storage before the call returns.
	 */
	private void saveInt(String key, int value) {
		prefs.putInteger(key, value);
		prefs.flush();
	}
	
	private void saveBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
		prefs.flush();
	}

	private void setAdsRemoved(boolean adsRemoved) {
		this.adsRemoved = adsRemoved;	
	}
	
	public static GameProgress getInstance() {
		return instance;
	}
	
	private void setEarnedCoins(int coins, boolean save) {
		this.earnedCoins = coins;
		if (save) {
			saveInt("earncoins", this.earnedCoins);
		}

	}
	
	// types 6, 7 and 8 are the coin packs
	public static int getCoinAmount(int type) {
		// Any type other than 4, 6, 7 or 8 maps to 0 coins.
		int coins;
		switch (type) {
		case 4: coins = 1;
			break;
		case 6: coins = 150;
			break;
		case 7: coins = 900;
			break;
		case 8: coins = 2000;
			break;
		default:coins = 0;
		}
		return coins;
	}

	

	private void setMoves( int moves) {
		this.moves = moves;
		
	}

	private void setHammers(int hammers) {
		this.hammers = hammers;
	}

	

	/**
	 * Raises the saved rating by a weight per product: packs 6, 7 and 8 add 1, 5 and 10, and ad
	 * removal (4) adds 0.5. For example, pack 6 followed by 4 gives 1.5, which is over the ad-free
	 * threshold. Other modes write nothing.
	 */
	private void rewardPurchase( int mode) {
		float r;
		switch (mode) {
		case 6:
			r = 1;
			break;
		case 7:
			r = 5;
			break;
		case 8:
			r = 10;
			break;
		case 4:
			r = 0.5f;
			break;
		default:
			r = 0;
			break;
		}
		
		if (r > 0) {
			setRating(r + getRating(), true);
		}
	}

	// counts the bonus down by the whole seconds passed since the last tick
	private boolean tickBonusTimer() {
		// Returns true only when preference values were set, so tickBonus knows to call prefs.flush().
		boolean tick = true;
		
		// A zero or negative balance is normalised to 0 and nothing is staged for storage.
		if (getBonusSeconds() > 0) {
			long now = System.currentTimeMillis();
			final long ELAPSED = now - bonusTimestamp;
			
			// The timestamp is reset to now, so the sub-second remainder of the gap is dropped.
			// For example, 2500 ms elapsed subtracts 2 seconds and the extra 500 ms is lost.
			if(ELAPSED > 1000) {
				bonusTimestamp = now;
				prefs.putLong("stimebonus",  bonusTimestamp);
				
				final long DELTA = ELAPSED / 1000;
				// Clamps at zero: with 3 seconds left and DELTA 5, the balance becomes 0 rather
				// than -2.
				if (getBonusSeconds() > DELTA) {
					setBonusSeconds((int) (getBonusSeconds() -DELTA));
					prefs.putInteger("sbonus", getBonusSeconds());
					
				} else {
					setBonusSeconds(0);
					prefs.putInteger("sbonus", getBonusSeconds());
				}
			} else if (ELAPSED < 0) {
				// If the clock moved backwards, the measurement restarts without taking any
				// seconds off.
				bonusTimestamp = now;
				prefs.putLong("stimebonus",  bonusTimestamp);
			} else {
				tick = false;
			}
			
		} else {
			setBonusSeconds(0);
			tick = false;
		}
		
		return tick;
	}
	
	public void setRating(float rating, boolean save) {
		this.rating = rating;
		if (save) {
			prefs.putFloat("rating", this.rating);
			prefs.flush();
		}
	}

	/**
	 * Guarded by this object's lock, so readers on other threads see the reference; the list
	 * itself is shared, not copied.
	 */
	public synchronized void setPurchases(ArrayList<Product> purchases) {
		this.purchases = purchases;		
	}
	
	/**
	 * Uses the same type codes as getCost; any other type counts as 0.
	 */
	public int getCountFor(int type) {
		int count = 0;
		switch (type) {
		case 0:
			count = getMoves();
			break;
		case 1:
			count = getHammers();
			break;
		case 3:
			count = getShuffles();
		}
		return count;
	}
	
	/**
	 * Meant to be polled repeatedly. tickBonusTimer only stages values, and this single flush
	 * writes all of them together.
	 */
	public void tickBonus() {
		if (tickBonusTimer()) {
			
			prefs.flush();
		}
	}
	
	public int getMoves() {
		return moves;
	}
	
	/**
	 * Ignores non-positive amounts, so this method cannot lower the balance.
	 */
	public void addCoins(int coins) {
		if (coins > 0) {
			setCoins(getCoins()+coins, true);
		}
		
	}
	
	public void spendCoins(int coins) {
		if (coins > 0)
			setCoins(Math.max(getCoins()-coins, 0), true);
	}
	
	/**
	 * Returns false and writes nothing when no moves remain.
	 */
	public boolean useMove() {
		boolean move;
		if (getMoves() > 0) {
			setMoves(getMoves()-1);
			saveInt("moves", getMoves());
			move = true;
		} else {
			move = false;
		}
		return move;
	}
	
	public void useHammer() {
		
		if (getHammers() > 0) {
			setHammers(getHammers()-1);
			saveInt("hammer", getHammers());
			
		}
	}

	/**
	 * Type 0 adds five moves. Coin packs add their getCoinAmount and raise the rating. Type 4
	 * removes ads and raises the rating. Unknown types do nothing.
	 */
	public void grantReward( int type) {
		
		if (type == 0) {
			setMoves(getMoves() + 5);
			saveInt("moves", getMoves());
		} else if (type == 1) {
			setHammers(getHammers());
			saveInt("hammer", getHammers());
		} else if (type == 3) {
			setShuffles(getShuffles());
			saveInt("colorhammer", getShuffles());
		} else if (type == 6 || type == 7
				|| type == 8) {
			
			addCoins(getCoinAmount(type));
			rewardPurchase(type);
		} else if (type == 4) {
			removeAds();
			rewardPurchase(type);
		}
		
	}

	public void useShuffle() {
		if (getShuffles() > 0) {
			setShuffles(getShuffles()-1);
			saveInt("colorhammer", getShuffles());
		}
		
	}
	
	/**
	 * Only types 0, 1 and 3 can be bought, one unit per call, and the item is saved before the
	 * coins are taken. For example, with 60 coins a move costs 50 and leaves 10, so a second
	 * attempt returns false.
	 */
	public boolean buyItem(int item) {
		final int COST = getCost(item);
		switch (item) {
		case 0:
			if (getCoins() >= COST) {
				setMoves(getMoves()+1);
				saveInt("moves", getMoves());
				spendCoins(COST);
				return true;
			}
			break;
		case 1:
			if (getCoins() >= COST) {
				setHammers(getHammers()+1);	
				saveInt("hammer", getHammers());
				spendCoins(COST);
				return true;
			}
			break;
		case 3:
			if (getCoins() >= COST) {
				setShuffles(getShuffles()+1);
				saveInt("colorhammer", getShuffles());
				spendCoins(COST);
				return true;
			}
			break;
		}
		return false;
	}

	public int getHammers() {
		return hammers;
	}
	
	public void setShuffles(int shuffles) {
		this.shuffles = shuffles;
	}

	public int getShuffles() {
		return shuffles;
	}

	public void setBonusSeconds(int bonusSeconds) {
		this.bonusSeconds = bonusSeconds;
	}

	public int getCoins() {
		return coins;
	}
	
	public boolean isAdsRemoved() {
		return adsRemoved;
	}

	public void removeAds() {
		setAdsRemoved(true);
		saveBoolean("ads", isAdsRemoved());
	}
	
	public boolean isAdFree() {
		// Uses a strict threshold, so a rating of exactly 1 from a single small pack is not enough
		// on its own.
		return isAdsRemoved() || getRating() > 1;
	}
	
	/**
	 * Built on the first call and then cached; each entry pairs a pack id with its price label and
	 * its getCoinAmount.
	 */
	public ArrayList<Product> getProducts() {
		if (products == null) {
			products = new ArrayList<Product>();
			products.add(new Product(
					6,
					"$ 0.99",
					getCoinAmount(6)
					));
			products.add(new Product(
					7,
					"$ 4.99",
					getCoinAmount(7)
					));
			products.add(new Product(
					8,
					"$ 9.99",
					getCoinAmount(8)
					));
		}
		return products;
	}

	public int getEarnedCoins() {
		return earnedCoins;
	}

	public synchronized ArrayList<Product> getPurchases() {
		return purchases;
	}

	public float getRating() {
		return rating;
	}

	public void resetBonus() {
		// Starts a four-hour countdown (14400 seconds) from now and flushes both keys together.
		setBonusSeconds(3600 * 4);
		prefs.putInteger("sbonus", getBonusSeconds());
		bonusTimestamp = System.currentTimeMillis();
		prefs.putLong("stimebonus",  bonusTimestamp);
		prefs.flush();
		
	}

	public int getBonusSeconds() {
		return bonusSeconds;
	}
	
	/**
	 * Returns null when no bonus time remains. Hours are not padded but minutes and seconds are,
	 * so 3725 seconds gives 1:02:05.
	 */
	public String getBonusTimeText() {
		String text = null;
		
		if (bonusSeconds > 0) {
			timeBuffer.setLength(0);
			
			final int HOURS = bonusSeconds / 3600;
			final int DELTA = (bonusSeconds % 3600); 
			final int MINUTES = DELTA / 60;
			final int SECONDS = DELTA % 60;
			
			timeBuffer.append(HOURS).append(":");
			if (MINUTES < 10) timeBuffer.append(0);
			timeBuffer.append(MINUTES).append(":");
			if (SECONDS < 10) timeBuffer.append(0);
			timeBuffer.append(SECONDS);
			
			text = timeBuffer.toString();
		}
		return text;
	}
}
