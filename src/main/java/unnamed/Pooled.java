/*
 * Plays a frame-based animation drawn from regions of one image. Images and parsed frame tables
 * are cached by name in static Hashtables, in a normal pair and a selective pair, so instances
 * with the same name share them. setLoader must be called before the first instance is built,
 * because loading goes through the static loader. advance is called once per tick to time frames
 * and handle the end of a sequence. setSequence switches to a sequence or queues one. paintAt
 * places each part of the current frame on the normal or mirrored layer.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Pooled {

	private static Hashtable layerCache;
	private static Hashtable frameCache;
	private static Hashtable selectedLayerCache;
	private static Hashtable selectedFrameCache;
	private static CupScreen loader;
	/**
	 * layers[0] is the normal image and layers[1] the mirrored one, or the same image again when
	 * not reversible.
	 */
	private Sprite[] layers = null;
	/**
	 * frames[sequence][frame] holds a part-set index, a duration in ticks, x and y offsets, the
	 * values getWidth and getHeight return, and a flag for mirrored layer and reflected placement.
	 * parts[set][part] holds a cell index, x and y offsets and a layer flag. Each cells row is
	 * passed to drawRegion.
	 */
	private int[][][] frames = null;
	private int[][][] parts = null;
	private int[][] cells = null;
	private byte currentSequence = 0;
	private byte pendingSequence = -1;
	private byte frameIndex = 0;
	/**
	 * Starting at -1 makes the first frame of a sequence last one call longer than later frames.
	 */
	private byte tick = -1;
	public boolean finished = false;
	private boolean playing = true;
	private byte loopMode = 0;
	public int x = 0;
	public int y = 0;
	private boolean visible = true;
	public boolean mirrored = false;

	public Pooled(String layerName, byte sequence, byte loopMode,
			boolean reversible, boolean selective) {
		loadLayers(layerName, reversible, selective);
		loadFrames(layerName, selective);
		setSequence(sequence, (byte) 0, loopMode);
	}

	public Pooled(String layerName, byte sequence, byte loopMode,
			boolean reversible) {
		this(layerName, sequence, loopMode, reversible, false);
	}

	public static final void setLoader(CupScreen loader) {
		Pooled.loader = loader;
	}

	public final void loadLayers(String layerName, boolean reversible,
			boolean selective) {
		if (selectedLayerCache == null)
			selectedLayerCache = new Hashtable();

		if (layerCache == null)
			layerCache = new Hashtable();

		Sprite normalLayer = null;
		Sprite reverseLayer = null;
		Sprite layer;
		if (selective) {
			if (!selectedLayerCache.containsKey(layerName)) {
				layer = loader.loadImageSimple(layerName);
				selectedLayerCache.put(layerName, layer);
			} else {
				layer = (Sprite) selectedLayerCache.get(layerName);
			}
		} else if (!layerCache.containsKey(layerName)) {
			layer = loader.loadImageSimple(layerName);
			layerCache.put(layerName, layer);
		} else {
			layer = (Sprite) layerCache.get(layerName);
		}
		// the mirrored image is cached under the name prefixed with "R"
		if (reversible) {
			if (selective) {
				if (!selectedLayerCache.containsKey("R" + layerName)) {
					reverseLayer = loader.loadImageFrames(layerName, 1, 1);
					reverseLayer.setMirrored(true);
					selectedLayerCache.put("R" + layerName, reverseLayer);
				} else {
					reverseLayer = (Sprite) selectedLayerCache.get("R" + layerName);
				}
			} else if (!layerCache.containsKey("R" + layerName)) {
				reverseLayer = loader.loadImageFrames(layerName, 1, 1);
				reverseLayer.setMirrored(true);
				layerCache.put("R" + layerName, reverseLayer);
			} else {
				reverseLayer = (Sprite) layerCache.get("R" + layerName);
			}
		}

		normalLayer = layer;
		if (!reversible)
			reverseLayer = normalLayer;
		layers = (new Sprite[] { normalLayer, reverseLayer });

	}

	private void loadFrames(String pooledSpriteName, boolean selective) {
		if(frameCache == null)
			frameCache = new Hashtable();
		
		if(selectedFrameCache == null)
			selectedFrameCache = new Hashtable();
		
		int[][][][] frameData = null;
		boolean wasLoaded = false;
		if(!selective)
		{
			if(!frameCache.containsKey(pooledSpriteName))
			{
				wasLoaded = false;
				frameData = CupScreen.parseShortTable(loader.loadPrefixedResource(pooledSpriteName));
				frameCache.put(pooledSpriteName, frameData);
			}
			else
			{
				wasLoaded = true;
				frameData = (int[][][][])frameCache.get(pooledSpriteName);
			}
		}
		else
		{
			if(!selectedFrameCache.containsKey(pooledSpriteName))
			{
				wasLoaded = false;
				frameData = CupScreen.parseShortTable(loader.loadPrefixedResource(pooledSpriteName));
				selectedFrameCache.put(pooledSpriteName, frameData);
			}
			else
			{
				wasLoaded = true;
				frameData = (int[][][][])selectedFrameCache.get(pooledSpriteName);
			}
		}

		// The three tables come from one parsed resource shared through the cache, so the in-place
		// duration conversion below must run only once; at 20 per 1000, a duration of 250 becomes
		// 5.
		frames = frameData[2];
		parts = frameData[1];
		cells = frameData[0][0];
		// frame durations are converted to ticks only once, when first loaded
		if(!wasLoaded)
			for (int i = 0; i < frames.length; i++)
					for (int j = 0; j < frames[i].length; j++) 
						frames[i][j][1] = frames[i][j][1] * 20 / 1000;
	}

	public final void advance() {
		if (playing) {
			finished = false;
			// Example with duration 2: after setSequence tick is -1, so the first frame lasts four
			// calls and later frames last three.
			if (tick == frames[currentSequence][frameIndex][1]) {
				tick = 0;
				frameIndex += 1;
			} else {
				tick += 1;
			}
			// finished stays true only until the next advance call; a queued sequence takes over
			// here before loopMode is applied.
			if (frameIndex == frames[currentSequence].length) {
				finished = true;
				if (pendingSequence != -1) {
					setSequence(pendingSequence, (byte) 0, loopMode);
					return;
				}
				// Mode 0 wraps to the first frame, mode 1 stops on the last frame, and mode 2
				// stops and shows the first frame again.
				switch (loopMode) {
				case 0:
					frameIndex = 0;
					break;
				case 1:
					playing = false;
					frameIndex = (byte) (frames[currentSequence].length - 1);
					break;
				case 2:
					playing = false;
					frameIndex = 0;
					break;
				}
			}
		}
	}

	public final void play() {
		playing = true;
	}

	public final int[] getPos() {
		return new int[] { x, y };
	}

	public final int getWidth() {
		return frames[currentSequence][frameIndex][4];
	}

	public final int getHeight() {
		return frames[currentSequence][frameIndex][5];
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setSequence(byte sequenceIndex, byte queue, byte mode) {
		// Queue 0, or a finished sequence, switches now; queue 1 only records a pending sequence
		// while playing; the loop mode is replaced in every case.
		if (queue == 0 || finished) {
			finished = false;
			currentSequence = sequenceIndex;
			tick = -1;
			frameIndex = 0;
			pendingSequence = -1;
			play();
		} else if (queue == 1) {
			if (playing)
				pendingSequence = sequenceIndex;
		}
		loopMode = mode;
	}

	public final void paint(Graphics g) {
		try {
			paintAt(g, 0, 0);
		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	public final void paintAt(Graphics g, int offsetX, int offsetY) {
		if (visible) {
			int drawX = x + frames[currentSequence][frameIndex][2] + offsetX;
			int drawY = y + frames[currentSequence][frameIndex][3] + offsetY;
			int layer = 0;
			int part = 0;

			// A part flag plus frame flag summing to 1 picks the mirrored layer, and mirrored
			// swaps the choice again.
			for (part = 0; part < parts[frames[currentSequence][frameIndex][0]].length; part++) {
				if (parts[frames[currentSequence][frameIndex][0]][part][3]
						+ frames[currentSequence][frameIndex][6] == 1)
					layer = 1;
				else
					layer = 0;

				if ((mirrored ? true : false))
					layer = (layer + 1) % 2;

				// Reflected placement mirrors the part inside the frame width: width 40, part x 5
				// and third cell value 10 place it at drawX + 25.
				if (mirrored
						|| (frames[currentSequence][frameIndex][6] != 0))
					layers[layer]
							.setPosition(drawX
									+ frames[currentSequence][frameIndex][4]
									- parts[frames[currentSequence][frameIndex][0]][part][1]
									- cells[parts[frames[currentSequence][frameIndex][0]][part][0]][2],
									drawY
											+ parts[frames[currentSequence][frameIndex][0]][part][2]);
				else
					layers[layer]
							.setPosition(drawX
									+ parts[frames[currentSequence][frameIndex][0]][part][1],
									drawY
											+ parts[frames[currentSequence][frameIndex][0]][part][2]);

				layers[layer]
						.drawRegion(
								g,
								cells[parts[frames[currentSequence][frameIndex][0]][part][0]][0],
								cells[parts[frames[currentSequence][frameIndex][0]][part][0]][1],
								cells[parts[frames[currentSequence][frameIndex][0]][part][0]][2],
								cells[parts[frames[currentSequence][frameIndex][0]][part][0]][3]);
			}
		}
	}

	/**
	 * The frame tables stay in the static caches.
	 */
	public final void release() {
		parts = null;
		frames = null;
		cells = null;
		CupScreen.clearArray(layers);
		layers = null;
	}

	/**
	 * Takes the first remaining key on each pass and releases the removed image, normal and
	 * R-prefixed entries alike.
	 */
	public static final void clearLayers() {
		while (layerCache.keys().hasMoreElements()) {
			((Sprite) layerCache.remove(layerCache.keys().nextElement()))
					.release();
		}
		layerCache.clear();
	}

	/**
	 * Also empties the selective caches; the normal frame table cache is left as it is.
	 */
	public static final void clearAll() {
		clearLayers();

		while (selectedLayerCache.keys().hasMoreElements()) {
			((Sprite) selectedLayerCache.remove(selectedLayerCache.keys()
					.nextElement())).release();
		}
		selectedLayerCache.clear();

		int[][][][] table = null;
		while(selectedFrameCache.keys().hasMoreElements())
		{
			table = (int[][][][]) selectedFrameCache.remove(selectedFrameCache.keys().nextElement());
			CupScreen.clearArray(table);
		}
		selectedFrameCache.clear();
	}
}
