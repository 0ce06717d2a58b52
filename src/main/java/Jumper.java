/*
 * Drives one jumper through its states, one update call and one draw call per frame. update moves
 * it right 2 px at a time, starts short or long jumps from keys or, in GameState.state 7, from
 * zones derived from the current rank's hit boxes and gaps, and checks ground and boxes through
 * GameState. Collisions and falls request track 4, then wait 1.5 s through the GameCanvas delay
 * before respawning. Reaching the right edge scores and moves to the next lane or level. Because
 * draw is what advances the animation, the finished checks in update depend on draw being called
 * each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Jumper {

	/*
	  
	 Jumper state :
	 0: waiting at the left edge for the start key
	 1: running to the right
	 2: short jump
	 3: long jump
	 4: collision animation
	 5: falling
	 6: waiting before respawn
	 
	*/
	
	// Fields
	public int state;
	/**
	 * Indexes characterIds and the four atlas tables below, so it must be 0 to 3.
	 */
	public int kind;
	// animation: holds a sequence of frames of a jumper
	public AnimatedSprite animation;
	/**
	 * x and y are the sprite's draw position; baseY is the lane's y at the last respawn and serves
	 * as the reference for the fall floor.
	 */
	public int x, y, baseY;
	
	/**
	 * Slot in GameCanvas.images that holds each kind's sprite sheet.
	 */
	public static int[] characterIds = {4, 5, 6, 7};
	
	/**
	 * regions, frames and sequences are parallel to characterIds, one atlas per kind.
	 */
	public static short[][][] regions = new short[][][]{SpriteAtlas.largeRegions, SpriteAtlas.mediumRegions, SpriteAtlas.smallRegions, SpriteAtlas.tinyRegions};
	public static short[][][][] frames = new short[][][][]{SpriteAtlas.largeFrames, SpriteAtlas.mediumFrames, SpriteAtlas.smallFrames, SpriteAtlas.tinyFrames};
	public static short[][][][] sequences = new short[][][][]{SpriteAtlas.largeSequences, SpriteAtlas.mediumSequences, SpriteAtlas.smallSequences, SpriteAtlas.tinySequences};
	
	// Constructor
	public Jumper(int kind, int lane) {
		this.kind = kind;
		
		// The sheet is loaded only when its slot is empty, so jumpers of the same kind share one
		// image.
		if (GameCanvas.images[characterIds[this.kind]] == null) {
			GameCanvas.loadImage(characterIds[this.kind]);
		}
		
		// Animated Sprite
		animation = new AnimatedSprite(GameCanvas.images[characterIds[this.kind]], regions[this.kind], frames[this.kind], sequences[this.kind]); 
		animation.setAnimation(0, 0, 0);
		
		// Di la coordenada y en función de la linea
		this.x = 5;
		// With screenHeight 208, lanes 0 to 3 give y = 50, 102, 154 and 206, and lane 4 wraps back
		// to 50.
		this.y = (lane % 4 == 0 ? ScreenLayout.quarterHeight : lane % 4 == 1 ? ScreenLayout.centerY : lane % 4 == 2 ? ScreenLayout.screenHeight - ScreenLayout.quarterHeight : ScreenLayout.screenHeight) - 2;
		this.baseY = this.y;
		this.state = 0;
	}
	
	// Methods
	public final void release() {
		this.animation = null;
		// This unloads the shared image slot for this kind, not just this jumper's reference.
		GameCanvas.unloadImage(characterIds[this.kind]);
	}
	
	public final void respawn(boolean newLevel) {
		// A new level starts at x 5 and waits in state 0; the next lane of the same level starts
		// off-screen at -5 and runs at once.
		this.x = newLevel ? 5 : -5;
		// Depending on the lane
		this.y = (GameCanvas.rank % 4 == 0 ? ScreenLayout.quarterHeight : GameCanvas.rank % 4 == 1 ? ScreenLayout.centerY : GameCanvas.rank % 4 == 2 ? ScreenLayout.screenHeight - ScreenLayout.quarterHeight : ScreenLayout.screenHeight) - 2;
		this.baseY = this.y;
		
		if (newLevel) {
			this.state = 0;
			// Outside state 7, the game track restarts in a loop. State 7 waits 3 s between rounds
			// and leaves through state 0 after its third round.
			if (GameState.state != 7) {
				// Track 1 is queued to loop; it starts on the next resume call.
				SaltosExtremosMidlet.myGame.controller.request(1, true);
			} else {
				GameCanvas.setDelay(3000);
				GameCanvas.startDelay();
								
				GameState.demoRound++;
				if (GameState.demoRound >= 3) {
					// After the last demo round, control leaves through GameState state 0 and the
					// rest of respawn is skipped.
					GameState.setState(0);
					return;
				}
			}
		} else {
			this.state = 1;
		}
	}
	
	private static void advanceScore() {
		// Move counter
		GameCanvas.moveCount++;
		
        // Each cleared lane adds the sum of that rank's gridSizes row and one extra move.
        for (int i = 0; i < GameState.gridSizes[GameCanvas.rank].length; i++) {
        	GameCanvas.totalScore += GameState.gridSizes[GameCanvas.rank][i];
        }
	}
	
	/**
	 * Outside demo mode, ranks 0 to 2 of each group of four move to the next lane; a fourth lane
	 * ends the level, for example rank 3 goes to state 1 and rank 39 to state 3. The demo neither
	 * scores nor changes rank; it replays the same lane.
	 */
	private void nextStage() {
		if (GameState.state != 7) {
			advanceScore();
			if (GameCanvas.rank % 4 < 3) {
				GameCanvas.rank += 1;
				this.respawn(false);
			} else if (GameCanvas.rank < 39) {
				GameState.setState(1);
			} else {
				GameState.setState(3);
			}
		} else {
			this.respawn(true);
		}
	}
	
	public final void update() {
		switch (this.state) {
		case 0:
			if (GameState.state != 7) {
				// Key mask 65568 starts the run; the demo instead waits for the delay that respawn
				// started.
				if (GameCanvas.isKeyDown(65568)) {
					this.state = 1;
				}
			
			} else if (GameCanvas.isDelayElapsed()){
				this.state = 1;
			}
			
			break;
		case 1:
			this.x += 2;				
			if (this.x > ScreenLayout.screenWidth + 5) {
				// The checks below still run in this same call, using whatever position and state
				// nextStage left.
				this.nextStage();
			}
			
			// Leaving the ground takes priority over a hit box, and both take priority over jump
			// input.
			if (!GameState.isOnGround(this)) {
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.state = 5;
			} else if (GameState.hitsHitBox(this)) {
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.state = 4;
			} else if (GameState.state != 7) {
				// Mask 32832 gives a short jump and 16400 a long one; if both are held, the short
				// jump wins.
				if (GameCanvas.isKeyDown(32832)) {
					this.state = 2;
				} else {
					if (GameCanvas.isKeyDown(16400)) {
						this.state = 3;
					}
				}
			} else {
				// demo mode jumps on its own inside the zones of the current rank
				int zoneMiddle;
				int zoneEnd;
							
				// Round 0 aims at the midpoint of each zone, measured from centerX. For a hit box
				// of [10, 30] and a centerX of 88, zoneEnd is 118 and the midpoint is 108, so a
				// short jump starts while 79 < x < 118. A long jump for a gap is checked
				// afterwards and overrides it.
				if (GameState.demoRound == 0) {
					zoneEnd = ScreenLayout.centerX + GameState.hitBoxes[GameCanvas.rank][1];
					zoneMiddle = ScreenLayout.centerX + GameState.hitBoxes[GameCanvas.rank][0];
					zoneMiddle = zoneMiddle + (zoneEnd - zoneMiddle >> 1);
					
					if (zoneMiddle - 29 < this.x && this.x < zoneEnd) {
						this.state = 2;
					}
					
					zoneEnd = ScreenLayout.centerX + GameState.gapRanges[GameCanvas.rank][1];
					zoneMiddle = ScreenLayout.centerX + GameState.gapRanges[GameCanvas.rank][0];
					zoneMiddle = zoneMiddle + (zoneEnd - zoneMiddle >> 1);
					
					if (zoneMiddle - 39 < this.x && this.x < zoneEnd) {
						this.state = 3;
					}
					
				} else if (GameState.demoRound == 1) {
					// Round 1 only short-jumps, with a 58 px lead; round 2 matches neither branch
					// and makes no automatic jumps.
					zoneEnd = ScreenLayout.centerX + GameState.hitBoxes[GameCanvas.rank][1];
					zoneMiddle = ScreenLayout.centerX + GameState.hitBoxes[GameCanvas.rank][0];
					zoneMiddle = zoneMiddle + (zoneEnd - zoneMiddle >> 1);
					
					if (zoneMiddle - 58 < this.x && this.x < zoneEnd) {
						this.state = 2;
					}
				}
			}
			
			break;
		case 2:
			// offsetsB gives the short-jump sprite's displacement for the current frame, so the
			// edge test uses where the sprite actually is.
			if (this.x + ScreenLayout.offsetsB[animation.frameIndex][0] > ScreenLayout.screenWidth + 5) {
				this.nextStage();
			}
			
			if (GameState.hitsHitBox(this)) {
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.state = 4;
				// The collision starts where the jump frame was drawn, so x and y take on the
				// frame offset.
				this.x += ScreenLayout.offsetsB[animation.frameIndex][0];
				this.y += ScreenLayout.offsetsB[animation.frameIndex][1];
			} else if (GameState.hitsAttackBox(this)) {
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.state = 4;
				this.x += ScreenLayout.offsetsB[animation.frameIndex][0];
				this.y += ScreenLayout.offsetsB[animation.frameIndex][1];
			} else {
				// On the second-to-last frame, the landing point 58 px ahead is probed; x is
				// restored if there is ground there.
				if (animation.frameIndex == animation.sequences[animation.animationIndex].length - 2) {
					this.x += 58;
					if (!GameState.isOnGround(this)) {
						SaltosExtremosMidlet.myGame.controller.request(4, false);
						this.state = 5;
						return;
					}
					this.x -= 58;
				}
				
				if (animation.finished) {
					// The 58 px is committed only when the jump animation ends, so during the jump
					// x stays at the take-off point.
					this.x += 58;
					this.state = 1;
					return;
				}
			}
			break;
		case 3:
			if (this.x + ScreenLayout.offsetsA[animation.frameIndex][0] > ScreenLayout.screenWidth + 5) {
				this.nextStage();
			}
			
			if (GameState.hitsHitBox(this)) {
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.state = 4;
				this.x += ScreenLayout.offsetsA[animation.frameIndex][0];
				this.y += ScreenLayout.offsetsA[animation.frameIndex][1];
			} else if (GameState.hitsAttackBox(this)) {
				this.state = 4;
				SaltosExtremosMidlet.myGame.controller.request(4, false);
				this.x += ScreenLayout.offsetsA[animation.frameIndex][0];
				this.y += ScreenLayout.offsetsA[animation.frameIndex][1];
			} else {
				if (animation.frameIndex == animation.sequences[animation.animationIndex].length - 2) {
					// The long jump probes and commits 78 px; it checks the ground again on
					// landing, unlike the short jump.
					this.x += 78;
					if (!GameState.isOnGround(this)) {
						this.state = 5;
						SaltosExtremosMidlet.myGame.controller.request(4, false);
						return;
					}
					this.x -= 78;
				}
				
				if (animation.finished) {
					this.x += 78;
										
					if (!GameState.isOnGround(this)) {
						this.state = 5;
						SaltosExtremosMidlet.myGame.controller.request(4, false);
						return;
					}
					
					this.state = 1;
					return;
				}
			}
			
			break;
		case 4:
			if (animation.finished) {
				// The 1.5 s pause before respawn begins only after the collision animation has
				// played out.
				GameCanvas.setDelay(1500);
				GameCanvas.startDelay();
				this.state = 6;
			}
			break;
		case 5:
			// The fall moves rowGap px per update and clamps at baseY + quarterHeight; draw
			// advances the fall animation only after it is clamped.
			this.y += ScreenLayout.rowGap;
			if (this.y > this.baseY + ScreenLayout.quarterHeight) {
				this.y = this.baseY + ScreenLayout.quarterHeight;
				if (animation.finished) {
					GameCanvas.setDelay(1500);
					GameCanvas.startDelay();
					this.state = 6;
				}
			}
			
			break;
		case 6:
			if (GameCanvas.isDelayElapsed()) {
				if (GameState.state != 7) {
					// Each lost life costs one move, and going below zero switches to GameState
					// state 2; the demo spends no moves.
					GameCanvas.moveCount -= 1;
					if (GameCanvas.moveCount < 0) {
						GameState.setState(2);
						break;
					}
				}
				// The jumper returns to the start of the current rank's lane in state 0.
				this.respawn(true);
			}
		}
	}
	
	public final void draw(Graphics g) {
		switch (this.state) {
		case 0:
			// setAnimation is called only when the state changes, so the running sequence is not
			// restarted on every frame.
			if (animation.animationIndex != 0) {
				animation.setAnimation(0, 0, 0);
			}
			
			this.animation.advance();
			this.animation.draw(g, this.x, this.y);
			
		
			if (GameState.state != 7) {
				// The start prompt blinks, showing for 5 of every 10 frames.
				if (GameCanvas.frameCounter % 10 >= 5) {
					TextRenderer.setFont(1);
					TextRenderer.drawWrapped(g, GameCanvas.texts[33], 5, 0, ScreenLayout.screenWidth - 10, ScreenLayout.screenHeight, 1);
				}
			}
			return;
			
		case 1:
			// Running advances before drawing and falls through to the shared draw call at the
			// end.
			if (animation.animationIndex != 1) {
				animation.setAnimation(1, 0, 0);
			}
			
			this.animation.advance();
			break;
			
		case 2:
			if (animation.animationIndex != 2) {
				animation.setAnimation(2, 0, 1);
			}
			
			// Jumps, unlike running, draw the current frame before advancing.
			this.animation.draw(g, this.x, this.y);
			this.animation.advance();
			return;
			
		case 3:
			if (animation.animationIndex != 6) {
				animation.setAnimation(6, 0, 1);
			}
						
			this.animation.draw(g, this.x, this.y);
			this.animation.advance();
			return;
			
		case 4:
			if (animation.animationIndex != 8) {
				animation.setAnimation(8, 0, 1);
			}
			this.animation.draw(g, this.x, this.y);
			this.animation.advance();
			return;
			
		case 5:
			if (animation.animationIndex != 9) {
				animation.setAnimation(9, 0, 1);
			}
			// The fall animation stays on its frame until y reaches the clamped floor.
			if (this.y == this.baseY + ScreenLayout.quarterHeight) {
				this.animation.advance();
			}
			
			this.animation.draw(g, this.x, this.y);
			return;
			
		case 6:
			// Once the animation has finished, the waiting jumper blinks and is hidden for 3 of
			// every 6 frames.
			if (animation.finished && GameCanvas.frameCounter % 6 >= 3) {
				return;
			}
			break;
		default:
			return;
		}
		
		animation.draw(g, this.x, this.y);
	}


	
}
