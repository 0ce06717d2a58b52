import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws frames cut from one image. A region is x, y, width and height in the image. A frame is a
 * list of parts, each a region and the offset from the point the frame is drawn at to where the
 * part's bottom centre goes, so a frame drawn on a lane line stands on it. A sequence (an
 * animation) is a list of steps, each naming a frame.
 */
public final class AnimatedSprite {

	private Image image;
	private short[][] regions;
	private short[][][] frames;
	public short[][][] sequences;
	public int animationIndex;
	/**
	 * The current step of the animation, not the frame it names.
	 */
	public int frameIndex;
	/**
	 * Raised when a once-animation is advanced past its last step; setAnimation clears it.
	 */
	public boolean finished;
	private boolean once;

	public AnimatedSprite(Image image, short[][] regions, short[][][] frames, short[][][] sequences) {
		this.image = image;
		this.regions = regions;
		this.frames = frames;
		this.sequences = sequences;
	}

	/**
	 * once 1 plays the animation a single time and stops on its last step; 0 loops it.
	 */
	public void setAnimation(int animation, int startStep, int once) {
		this.animationIndex = animation;
		this.frameIndex = startStep;
		this.once = once != 0;
		this.finished = false;
	}

	public void advance() {
		if (this.frameIndex < this.sequences[this.animationIndex].length - 1) {
			this.frameIndex++;
		} else if (this.once) {
			this.finished = true;
		} else {
			this.frameIndex = 0;
		}
	}

	public void draw(Graphics g, int x, int y) {
		this.draw(g, this.sequences[this.animationIndex][this.frameIndex][0], x, y, 0);
	}

	/**
	 * Every caller passes transform 0, and the parts are drawn untransformed.
	 */
	public void draw(Graphics g, int frame, int x, int y, int transform) {
		for (int p = 0; p < this.frames[frame].length; p++) {
			short[] region = this.regions[this.frames[frame][p][0]];
			GameCanvas.drawImageAligned(g, this.image, region[0], region[1], region[2], region[3], x + this.frames[frame][p][1], y + this.frames[frame][p][2], Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
}
