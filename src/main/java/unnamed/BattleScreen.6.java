package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	/**
	 * appMode is static, so every BattleScreen shares one current mode.
	 */
	private static int appMode = 0;
	private boolean finished = false;
	private int fleeStep = 0;
	private int phase2 = 1;
	private GameScreen owner;
	private int actionIndex = 0;
	private Image backgroundImage = null;
	private Image frameImage = null;
	private Image backgroundImage2 = null;
	private Image shadowImage = null;
	private Image borderImage = null;
	private Image dialogTop = null;
	private Image cursorImage = null;
	private Image critImage = null;
	private Image barImage = null;
	private Image buffImage = null;
	private Image actionIconImage;
	private Image arrowImage;
	private Image selectImage;
	private Image arrowImage3;
	private AnimatedSprite attackerEffect = null;
	private AnimatedSprite auxSprite = null;
	private AnimatedSprite gujiaSpriteEffect = null;
	private AnimatedSprite attackSprite = null;
	private Vector enemies = new Vector();
	private Vector heroes = new Vector();
	private int activeUnitIndex = -1;
	private Entity currentState = null;
	private String battleText;
	private Vector itemList;
	private int itemCursor;
	private int itemCursor2;
	private int menuCursor2;
	private int powerScale;
	private int bagCursor;
	private Vector bagItems;
	private int currentIndex;
	private int targetIndex;
	private boolean attacking;
	private int facing;
	private Vector effects;
	private int menuCursor;

	/**
	 * Side 1 picks the first living hero that has not acted, any other side the first living enemy
	 * that has not acted; if none qualifies the index keeps its old value.
	 */
	private void selectFirstAvailable(int side) {
		int i;
		int n;
		if (side == 1) {
			n = heroes.size();
			for (i = 0; i < n; i++) {
				Hero u;
				if (!(u = (Hero) heroes.elementAt(i)).dirty && u.stats.current > 0) {
					currentIndex = i;
					break;
				}
			}
			// Clearing the portrait makes it reload for the newly selected hero.
			borderImage = null;
			return;
		}

		n = enemies.size();
		for (i = 0; i < n; i++) {
			Enemy e;
			if (!(e = (Enemy) enemies.elementAt(i)).acted && e.hp > 0) {
				targetIndex = i;
				break;
			}
		}
	}

	private void beginEncounter() {
		// A negative target is clamped to 0, and a dead target is replaced by the first living
		// enemy that has not acted.
		if (targetIndex < 0) {
			targetIndex = 0;
		}

		Enemy en;
		if ((en = (Enemy) enemies.elementAt(targetIndex)).hp <= 0) {
			selectFirstAvailable(2);
			en = (Enemy) enemies.elementAt(targetIndex);
		}

		int rate = en.rate;
		int roll = Draw.randomInt(100);
		// The enemy uses a skill only when its rate is positive and the roll does not exceed it;
		// then skillA or skillB is picked evenly, and -1 means no skill, falling back to phase2 1.
		if (rate > 0 && roll <= rate) {
			int r = Draw.randomInt(100);
			int skillId = 0;
			if (r <= 50) {
				skillId = en.skillA;
			} else {
				skillId = en.skillB;
			}

			if (skillId != -1) {
				en.skill = new Skill(skillId, en.id);
				attackSprite = null;
				attackSprite = new AnimatedSprite("/sprite/" + en.skill.getImageName() + ".sprite", "/map/" + en.skill.getImageName() + ".png");
				if (attackSprite != null) {
					attackSprite.setAnimation((byte) (en.skill.getFrames() - 1));
					phase2 = 2;
				} else {
					phase2 = 1;
				}
			} else {
				phase2 = 1;
			}
		} else {
			phase2 = 1;
		}
	}

	/**
	 * An empty hero list counts as all dead.
	 */
	private boolean isAllUnitsDead() {
		boolean all = true;
		int i = 0;

		for (int n = heroes.size(); i < n; i++) {
			Hero u;
			if ((u = (Hero) heroes.elementAt(i)).stats.current > 0) {
				all = false;
				break;
			}
		}

		return all;
	}

	/**
	 * Returns true when the list is empty or nobody on that side can still act.
	 */
	private boolean hasNoActiveTargets(int side) {
		boolean none = true;
		int i;
		int n;
		if (side == 1) {
			n = heroes.size();
			for (i = 0; i < n; i++) {
				Hero u;
				if (!(u = (Hero) heroes.elementAt(i)).dirty && u.stats.current > 0) {
					none = false;
					break;
				}
			}

			return none;
		}

		i = 0;
		for (n = enemies.size(); i < n; i++) {
			Enemy e;
			if (!(e = (Enemy) enemies.elementAt(i)).acted && e.hp > 0) {
				none = false;
				break;
			}
		}

		return none;
	}

	/**
	 * Starts a new round for one side by marking every unit as not yet acted.
	 */
	private void clearSelectionFlags(int s) {
		int i;
		int n;
		if (s == 1) {
			i = 0;
			for (n = heroes.size(); i < n; i++) {
				((Hero) heroes.elementAt(i)).dirty = false;
			}
		} else {
			i = 0;
			for (n = enemies.size(); i < n; i++) {
				((Enemy) enemies.elementAt(i)).acted = false;
			}
		}

	}

	private boolean isAllEnemiesDead() {
		boolean e = true;
		int i = 0;

		for (int n = enemies.size(); i < n; i++) {
			if (((Enemy) enemies.elementAt(i)).hp > 0) {
				e = false;
				break;
			}
		}

		return e;
	}

	/**
	 * If the random pick equals the current hero it moves one further and wraps, e.g. with 4
	 * heroes a repeat of 3 becomes 0.
	 */
	private void pickRandomUnit(int s) {
		int idx = Draw.randomInt(heroes.size());
		if (currentIndex != idx) {
			currentIndex = idx;
		} else if (idx + 1 > heroes.size() - 1) {
			currentIndex = 0;
		} else {
			currentIndex = idx + 1;
		}

		borderImage = null;
	}

	private void handleUnitSelect(int k) {
		int n;
		int i;
		int last;
		switch (k) {
			case 13:
				// In phase2 3 (own-party skill targeting) the cursor wraps over all heroes, dead
				// or already acted included.
				if (phase2 == 3) {
					if (currentIndex > 0) {
						currentIndex--;
						break;
					}

					if (currentIndex == 0) {
						currentIndex = heroes.size() - 1;
					}

					break;
				}

				// Steps back to the nearest living hero that has not acted, then wraps to search
				// from the last index down; if none qualifies the cursor stays.
				if (currentIndex >= 0) {
					n = heroes.size();
					last = currentIndex;

					Hero u;
					for (i = currentIndex - 1; i >= 0; i--) {
						if ((u = (Hero) heroes.elementAt(i)).stats.current > 0 && !u.dirty) {
							currentIndex = i;
							break;
						}
					}

					if (currentIndex == last) {
						for (i = n - 1; i >= currentIndex; i--) {
							if ((u = (Hero) heroes.elementAt(i)).stats.current > 0 && !u.dirty) {
								currentIndex = i;
								break;
							}
						}
					}
				}
				break;
			case 14:
				if (phase2 == 3) {
					if (currentIndex == heroes.size() - 1) {
						currentIndex = 0;
						break;
					}

					if (currentIndex < heroes.size() - 1) {
						currentIndex++;
					}

					break;
				}

				// Mirror of the backward search: forward first, then wrap from index 0 up to the
				// current position.
				if (currentIndex < heroes.size()) {
					n = heroes.size();
					last = currentIndex;

					for (i = currentIndex + 1; i < n; i++) {
						Hero u;
						if ((u = (Hero) heroes.elementAt(i)).stats.current > 0 && !u.dirty) {
							currentIndex = i;
							break;
						}
					}

					if (currentIndex == last) {
						for (i = 0; i <= currentIndex; i++) {
							Hero u;
							if ((u = (Hero) heroes.elementAt(i)).stats.current > 0 && !u.dirty) {
								currentIndex = i;
								break;
							}
						}
					}
				}
				break;
			case 15:
				if (phase2 == 3) {
					appMode = 4;
					break;
				}

				actionIndex = facing + 1;
				if (attackerEffect == null) {
					attackerEffect = new AnimatedSprite("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (auxSprite == null) {
					auxSprite = new AnimatedSprite(attackerEffect);
				}

				if (gujiaSpriteEffect == null) {
					gujiaSpriteEffect = new AnimatedSprite(attackerEffect);
					gujiaSpriteEffect.setAnimation((byte) 8);
				}

				appMode = 7;
				break;
			case 17:
				// Backing out of ally targeting returns to the skill list and drops the caster's
				// chosen skill.
				if (phase2 == 3) {
					appMode = 5;
					effects = loadFighterItems(menuCursor2);
					phase2 = 0;
					attackSprite = null;
					((Hero) heroes.elementAt(activeUnitIndex)).bag = null;
					powerScale = ((Hero) heroes.elementAt(activeUnitIndex)).baseDefense;
				}
		}

		// moving the cursor also swaps the portrait of the selected hero
		if (k == 14 || k == 13) {
			if ((n = ((Hero) heroes.elementAt(currentIndex)).heroIndex) == 0) {
				borderImage = Draw.loadCachedImage("/ui/head01.png");
			} else if (n == 1) {
				borderImage = Draw.loadCachedImage("/ui/head04.png");
			} else if (n == 2) {
				borderImage = Draw.loadCachedImage("/ui/head03.png");
			} else if (n == 3) {
				borderImage = Draw.loadCachedImage("/ui/head02.png");
			}
		}

	}

	private void handleTargetSelect(int k) {
		int n;
		int last;
		switch (k) {
			case 13:
				last = targetIndex;
				if (targetIndex >= 0) {
					Enemy en;
					for (n = targetIndex - 1; n >= 0; n--) {
						if ((en = (Enemy) enemies.elementAt(n)).hp > 0) {
							targetIndex = n;
							break;
						}
					}

					if (targetIndex == last) {
						for (n = enemies.size() - 1; n >= targetIndex; n--) {
							if ((en = (Enemy) enemies.elementAt(n)).hp > 0) {
								targetIndex = n;
								break;
							}
						}
					}
				}

				// actionNames[6] carries the targeted enemy's name for display while choosing a
				// target.
				actionNames[6] = ((Enemy) enemies.elementAt(targetIndex)).name;
				return;
			case 14:
				last = targetIndex;
				if (targetIndex < enemies.size()) {
					Enemy en;
					for (n = targetIndex + 1; n < enemies.size(); n++) {
						if ((en = (Enemy) enemies.elementAt(n)).hp > 0) {
							targetIndex = n;
							break;
						}
					}

					if (targetIndex == last) {
						for (n = 0; n <= targetIndex; n++) {
							if ((en = (Enemy) enemies.elementAt(n)).hp > 0) {
								targetIndex = n;
								break;
							}
						}
					}
				}

				actionNames[6] = ((Enemy) enemies.elementAt(targetIndex)).name;
				break;
			case 15:
			case 16:
				appMode = 4;
				return;
			case 17:
				actionIndex = facing + 1;
				if (attackerEffect == null) {
					attackerEffect = new AnimatedSprite("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (auxSprite == null) {
					auxSprite = new AnimatedSprite(attackerEffect);
				}

				if (gujiaSpriteEffect == null) {
					gujiaSpriteEffect = new AnimatedSprite(attackerEffect);
					gujiaSpriteEffect.setAnimation((byte) 8);
				}

				appMode = 7;
		}

	}

	private void handleMenuKey(int k) {
		// keys 11-14 move between the five entries of the cross-shaped action menu
		switch (k) {
			case 11:
				if (facing == 0 || facing == 2 || facing == 4) {
					facing = 3;
				} else if (facing == 3) {
					facing = 1;
				} else if (facing == 1) {
					facing = 0;
				}

				actionIndex = facing + 1;
				return;
			case 12:
				if (facing == 0 || facing == 2 || facing == 4) {
					facing = 1;
				} else if (facing == 1) {
					facing = 3;
				} else if (facing == 3) {
					facing = 0;
				}

				actionIndex = facing + 1;
				return;
			case 13:
				if (facing == 0 || facing == 1 || facing == 3) {
					facing = 4;
				} else if (facing == 4) {
					facing = 2;
				} else if (facing == 2) {
					facing = 0;
				}

				actionIndex = facing + 1;
				return;
			case 14:
				if (facing == 4) {
					facing = 0;
				} else if (facing == 0 || facing == 1 || facing == 3) {
					facing = 2;
				} else if (facing == 2) {
					facing = 4;
				}

				actionIndex = facing + 1;
				break;
			case 15:
				if (facing == 0) {
					appMode = 2;
					phase2 = 1;
					actionIndex = 6;
					// Attack opens target selection on the current targetIndex with its name
					// shown.
					actionNames[6] = ((Enemy) enemies.elementAt(targetIndex)).name;
					attackerEffect = null;
					gujiaSpriteEffect = null;
					auxSprite = null;
					return;
				}

				if (facing == 1) {
					int r;
					if (currentState == null) {
						owner.showTimedNotice("主线任务战斗不能逃跑", 2000);
					} else {
						// Fleeing succeeds only when the roll is below 11 and the battle has a
						// currentState; with no currentState it is always refused.
						if ((r = Draw.randomInt(100)) < 11) {
							GameScreen.screenState = 1;
							reset();
							return;
						}
						owner.showTimedNotice("您运气不好不能逃跑", 2000);
					}

					((Hero) heroes.elementAt(currentIndex)).dirty = true;
					if (isAllEnemiesDead()) {
						battleText = buildRewardText();
						appMode = 11;
						clearSelectionFlags(1);
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
						return;
					}

					// When every living hero has acted, the enemy side takes its turn: enemy skill
					// chosen, hero flags cleared, first living hero reselected.
					if (hasNoActiveTargets(1)) {
						phase2 = 0;
						beginEncounter();
						attacking = true;
						clearSelectionFlags(1);
						selectFirstAvailable(1);
						appMode = 4;
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
					} else {
						selectFirstAvailable(1);
						appMode = 3;
						actionIndex = 0;
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
					}

					if (((Enemy) enemies.elementAt(targetIndex)).hp <= 0) {
						selectFirstAvailable(2);
						return;
					}
				} else {
					int i;
					if (facing == 2) {
						ItemStore.refresh();
						bagItems = ItemStore.getItems(1);
						bagCursor = 0;
						appMode = 9;
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
						return;
					}

					if (facing == 3) {
						appMode = 5;
						effects = loadFighterItems(menuCursor2);
						itemCursor2 = 0;
						powerScale = ((Hero) heroes.elementAt(currentIndex)).baseDefense;
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
						return;
					}

					if (facing == 4) {
						// The item list is built once, one Item per entry of StringUtil.itemNames,
						// and reused while non-empty.
						if (itemList == null || itemList.size() <= 0) {
							itemList = new Vector();

							for (i = 0; i < StringUtil.itemNames.length; i++) {
								Item e = new Item(i, 1);
								itemList.addElement(e);
							}
						}

						itemCursor = 0;
						appMode = 8;
						attackerEffect = null;
						gujiaSpriteEffect = null;
						auxSprite = null;
						return;
					}
				}
				break;
			case 17:
				appMode = 3;
				actionIndex = 0;
				attackerEffect = null;
				gujiaSpriteEffect = null;
				auxSprite = null;
		}

	}

	/**
	 * Keys 11 and 12 switch between skill lists 0 and 1 and reset the cursor to the top.
	 */
	private void handleSkillKey(int k) {
		switch (k) {
			case 11:
				if (menuCursor2 == 1) {
					menuCursor2 = 0;
				} else {
					menuCursor2 = 1;
				}

				itemCursor2 = 0;
				effects = loadFighterItems(menuCursor2);
				return;
			case 12:
				if (menuCursor2 == 0) {
					menuCursor2 = 1;
				} else {
					menuCursor2 = 0;
				}

				itemCursor2 = 0;
				effects = loadFighterItems(menuCursor2);
				return;
			case 13:
				if (itemCursor2 > 0) {
					itemCursor2--;
				}
				break;
			case 14:
				if (itemCursor2 < effects.size() - 1) {
					itemCursor2++;
					return;
				}
				break;
			case 15:
				if (effects != null && effects.size() > 0) {
					Hero u = (Hero) heroes.elementAt(currentIndex);
					// Cost scales with the hero's baseDefense and truncates, e.g. rate 10,
					// baseDefense 250, base 5 gives 10*250/100+5 = 30; the skill is refused only
					// when this exceeds stats.max.
					int cost = ((Skill) effects.elementAt(itemCursor2)).getCostRate() * u.baseDefense / 100 + ((Skill) effects
							.elementAt(itemCursor2)).getCostBase();
					if (cost > u.stats.max) {
						owner.showTimedNotice("MP值不足,不能使用此技能", 2000);
						return;
					}

					u.bag = (Skill) effects.elementAt(itemCursor2);
					Skill skill;
					Skill sameSkill;
					// skills 51-65 act on the own party
					if ((skill = u.bag).id >= 51 && (sameSkill = u.bag).id <= 65) {
						phase2 = 3;
						activeUnitIndex = currentIndex;
						// Range 1 skips choosing a target and goes straight to appMode 4.
						if (u.bag.getRange() == 1) {
							appMode = 4;
						} else {
							appMode = 3;
							actionIndex = 0;
						}
					} else {
						phase2 = 2;
						if (u.bag.getRange() == 1) {
							appMode = 4;
						} else {
							appMode = 2;
							actionIndex = 6;
							actionNames[6] = ((Enemy) enemies.elementAt(targetIndex)).name;
						}
					}

					String imageName = u.bag.getImageName();
					attackSprite = new AnimatedSprite("/sprite/" + imageName + ".sprite", "/map/" + imageName + ".png");
					attackSprite.setAnimation((byte) (((Hero) heroes.elementAt(currentIndex)).bag.getFrames() - 1));
					replaceUnit(u);
					unloadSkillImages();
				}
				return;
			case 17:
				actionIndex = facing + 1;
				if (attackerEffect == null) {
					attackerEffect = new AnimatedSprite("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (auxSprite == null) {
					auxSprite = new AnimatedSprite(attackerEffect);
				}

				if (gujiaSpriteEffect == null) {
					gujiaSpriteEffect = new AnimatedSprite(attackerEffect);
					gujiaSpriteEffect.setAnimation((byte) 8);
				}

				appMode = 7;
				unloadSkillImages();
		}

	}

	/**
	 * Writes the hero back over the first entry with the same heroIndex; with no match the list is
	 * unchanged.
	 */
	private void replaceUnit(Hero rep) {
		int i = 0;

		for (int n = heroes.size(); i < n; i++) {
			Hero u;
			if ((u = (Hero) heroes.elementAt(i)).heroIndex == rep.heroIndex) {
				heroes.setElementAt(rep, i);
				break;
			}
		}

	}

	/**
	 * The bag is a grid five entries wide: 11 and 12 move by one, 13 and 14 by a row of five.
	 */
	private void handleItemKey(int k) {
		switch (k) {
			case 11:
				if (bagCursor > 0) {
					bagCursor--;
					return;
				}
				break;
			case 12:
				if (bagCursor < bagItems.size() - 1) {
					bagCursor++;
					return;
				}
				break;
			case 13:
				if (bagCursor > 4) {
					bagCursor -= 5;
					return;
				}
				break;
			case 15:
			case 16:
				finished = true;
				fleeStep = 1;
				return;
			case 17:
				actionIndex = facing + 1;
				if (attackerEffect == null) {
					attackerEffect = new AnimatedSprite("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (auxSprite == null) {
					auxSprite = new AnimatedSprite(attackerEffect);
				}

				if (gujiaSpriteEffect == null) {
					gujiaSpriteEffect = new AnimatedSprite(attackerEffect);
					gujiaSpriteEffect.setAnimation((byte) 8);
				}

				appMode = 7;
				unloadImages();
				return;
			case 14:
				if (bagCursor < bagItems.size() - 5) {
					bagCursor += 5;
					return;
				}
		}

	}

	private void drawMenuList(Graphics g, Vector items) {
		if (frameImage == null) {
			frameImage = Draw.loadImage("/ui/fight_004.png");
		}

		// Each row is font height plus 3, with 40 for padding; e.g. 3 rows at font height 16 give
		// h = 97 and y = (320-97)>>1 = 111, centring on a 320-high screen.
		int h = items.size() * (Scene.font.getHeight() + 3) + 40;
		int y = 320 - h >> 1;
		Draw.drawPanel(80, y, 80, h, (Image) frameImage);

		for (int i = 0; i < items.size(); i++) {
			// The list must hold Hero objects, since each element is cast to Hero.
			String txt = ((Entity) (Hero) items.elementAt(i)).name;
			if (menuCursor == i) {
				Draw.canvasGraphics.setColor(16776960);
				Draw.canvasGraphics.fillRoundRect(90, y + 20 + i * (Scene.font.getHeight() + 3), 60, Scene.font
						.getHeight() + 3, 10, 10);
				Draw.canvasGraphics.setColor(0);
			} else {
				Draw.canvasGraphics.setColor(16777215);
			}

			Draw.drawTextAnchored(txt, 120, y + 20 + i * (Scene.font.getHeight() + 3), 17);
		}

	}


}
