package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle view. A single static state picks the key handler: 2 command, 3 skill, 4 ignores keys, 5
 * attack target, 7 menu, 8 shop, 9 item, 10 result message waiting for confirm. Key codes: 11/13
 * back, 12/14 forward, 15/16 confirm, 17 cancel.
 */
public final class BattleScreen {
   /**
    * Static, so every BattleScreen instance shares one state.
    */
   private static int state = 0;
   private boolean choosingTarget = false;
   private int itemSource = 0;
   private int step = 1;
   private GameScreen screen;
   private int returnPage = 0;
   private Image backgroundImage = null;
   private Image dialogImage = null;
   private Image enemyImage = null;
   private Image hpBarImage = null;
   private Image mpBarImage = null;
   private Image headImage = null;
   private Image teamImage = null;
   private Image frameImage = null;
   private Image menuImage;
   private Image packageImage;
   private Image skillImage;
   private Image panelImage;
   private Image numberImage;
   private Image selectImage;
   private Image cursorImage;
   private Image iconImage;
   private Image levelUpImage;
   private Image arrowImage;
   private Image buttonImage;
   private Sprite frameSprite = null;
   private Sprite frameSpriteLeft = null;
   private Sprite frameSpriteRight = null;
   private Vector logLines = new Vector();
   private Vector heroes = new Vector();
   // screen positions of the three hero slots
   private static int[][] heroPositions = {{175, 245}, {155, 185}, {175, 120}};
   private Vector messageLines = new Vector();
   private long messageStartTime = 0L;
   private long messageDuration = 2000L;
   private int messageWidth;
   private int messageHeight;
   private int targetIndex;
   private String hpGainText;
   private String mpGainText;
   private String resultMessage;
   private int levelUpBlink;
   private int levelUpRounds;
   private boolean[] leveledUp;
   private Vector shopItems;
   private int shopIndex;
   private int bagIndex;
   private Vector bagItems;
   private int currentHero;
   private int tickCount;
   private int frameCount;
   private int menuSelection;
   private int targetCursor;
   private int enemyIndex;
   private int damage;

   private void drawVictory() {
      int size = this.heroes.size();

      for(int i = 0; i < size; i++) {
         Hero hero;
         int x;
         int y;
         int activeSlot;
         // With three heroes the drawing order is rotated: element 2 goes to slot 2, element 0 to
         // slot 1, and element 1 to slot 0. activeSlot is the loop index that draws
         // heroes[currentHero], for example currentHero 0 maps to i 1.
         if(size == 3) {
            if(i == 0) {
               hero = (Hero)this.heroes.elementAt(2);
               x = heroPositions[2][0];
               y = heroPositions[2][1];
            } else if(i == 1) {
               hero = (Hero)this.heroes.elementAt(0);
               x = heroPositions[1][0];
               y = heroPositions[1][1];
            } else {
               hero = (Hero)this.heroes.elementAt(1);
               x = heroPositions[0][0];
               y = heroPositions[0][1];
            }

            if(this.currentHero == 0) {
               activeSlot = 1;
            } else if(this.currentHero == 1) {
               activeSlot = 2;
            } else {
               activeSlot = 0;
            }
         } else {
            hero = (Hero)this.heroes.elementAt(i);
            if(hero.selected) {
               x = heroPositions[1][0];
               y = heroPositions[1][1];
            } else if(i == 1) {
               x = heroPositions[0][0];
               y = heroPositions[0][1];
            } else {
               x = heroPositions[2][0];
               y = heroPositions[2][1];
            }

            activeSlot = this.currentHero;
         }

         if(hero.stats.hp > 0) {
            if(activeSlot == i) {
               if(hero.equipment.getAction() != hero.equipment.getActionCount() - 1) {
                  hero.equipment.setAction((byte)(hero.equipment.getActionCount() - 1));
               }

               hero.equipment.paint(Draw.canvasGraphics, x, y);
               // The active hero's last action stops on its final frame because nextFrame is
               // skipped. Reaching that frame with a message pending moves to state 10, where
               // confirm can close the battle.
               if(hero.equipment.getFrame() == hero.equipment.getFrameCount() - 1) {
                  if(this.messageLines != null && this.messageLines.size() > 0) {
                     state = 10;
                  }

                  hero.equipment.setFrame(hero.equipment.getFrameCount() - 1);
               } else {
                  hero.equipment.nextFrame();
               }
            } else {
               hero.equipment.paint(Draw.canvasGraphics, x, y);
               hero.equipment.nextFrame();
            }

            // level up the first party member with this id while its experience suffices
            int heroId = hero.id;
            boolean leveled = false;

            for(int j = 0; j < this.heroes.size(); j++) {
               Hero member = (Hero)this.heroes.elementAt(j);
               if(member.id != heroId) {
                  continue;
               }

               // Several levels can be gained in one call. After the first, the threshold becomes
               // nextAttack. Example: exp 250, baseAttack 100, nextAttack 120 gives two levels and
               // 30 exp left. The threshold must stay above zero, or this loop does not end.
               while(member.stats.exp >= member.baseAttack) {
                  member.stats.exp = member.stats.exp - member.baseAttack;
                  member.stats.level++;
                  if(member.stats.exp < 0) {
                     member.stats.exp = 0;
                  }

                  // Attack and defense are replaced with the next-level values plus the skill
                  // bonus. Speed, dodge, crit and luck accumulate.
                  member.stats.attack = member.nextDefense;
                  member.stats.defense = member.healthValue;
                  member.stats.speed += member.speedValue;
                  member.stats.dodge += member.dodgeValue;
                  member.stats.crit += member.nextHealth;
                  member.stats.luck += member.nextMana;
                  Item2 skill;
                  if(member.skills.length > 0 && (skill = member.skills[j]) != null) {
                     member.stats.attack += skill.getAttackBonus();
                     member.stats.defense += skill.getDefenseBonus();
                  }

                  // hp/mp are refilled to the new base values. Those values also become
                  // baseExperience/baseDefense, which item use reads as the max HP/MP.
                  member.stats.hp = member.baseHealth;
                  member.stats.mp = member.baseSpeed;
                  member.baseAttack = member.nextAttack;
                  member.defenseValue = member.speedValue;
                  member.attackValue = member.nextDefense;
                  member.luckValue = member.healthValue;
                  member.moraleValue = member.dodgeValue;
                  member.critValue = member.nextHealth;
                  member.manaValue = member.nextMana;
                  member.baseExperience = member.baseHealth;
                  member.baseDefense = member.baseSpeed;
                  this.heroes.setElementAt(member, j);
                  leveled = true;
               }

               // Only the first member with this id is processed.
               break;
            }

            // leveledUp is indexed by the loop index i, not by the Vector index, and stays set
            // once true.
            if(leveled && !this.leveledUp[i]) {
               this.leveledUp[i] = true;
            }
         } else {
            // Dead heroes play the second-to-last action.
            if(hero.equipment.getAction() != hero.equipment.getActionCount() - 2) {
               hero.equipment.setAction((byte)(hero.equipment.getActionCount() - 2));
            }

            hero.equipment.paint(Draw.canvasGraphics, x, y);
            hero.equipment.nextFrame();
         }
      }

      // Second pass: draws the level-up badge over each living hero that leveled.
      boolean anyLeveled = false;
      int count = this.heroes.size();

      for(int i = 0; i < count; ++i) {
         Hero hero = (Hero)this.heroes.elementAt(i);
         int x;
         int y;
         if(hero.selected) {
            x = heroPositions[1][0];
            y = heroPositions[1][1];
         } else if(i == 1) {
            x = heroPositions[0][0];
            y = heroPositions[0][1];
         } else {
            x = heroPositions[2][0];
            y = heroPositions[2][1];
         }

         if(hero.stats.hp > 0) {
            if(this.leveledUp[i] && this.levelUpBlink < 6) {
               if(this.levelUpImage == null) {
                  this.levelUpImage = Draw.loadCachedImage("/ui/shengji.png");
               }

               // The badge's bottom edge sits 5 px above the top of the hero sprite.
               Draw.drawImage2(this.levelUpImage, x, y - hero.height - this.levelUpImage.getHeight() - 5);
            }

            if(this.leveledUp[i]) {
               anyLeveled = true;
            }
         }
      }

      // Badge timing: levelUpBlink runs 0..12, and the badge shows while it is below 6.
      // levelUpRounds allows three such cycles before the result message appears.
      if(anyLeveled) {
         if(this.levelUpBlink < 12) {
            ++this.levelUpBlink;
            return;
         }

         if(this.levelUpRounds < 2) {
            ++this.levelUpRounds;
            this.levelUpBlink = 0;
            return;
         }

         // A level-up keeps the message up for 20 s instead of 2 s.
         this.showMessage(this.resultMessage, 20000);
         return;
      }

      this.showMessage(this.resultMessage, 2000);
   }

   /**
    * Sizes the result box. Width is the text width plus two widths of the sample character, capped
    * at 200. Lines wrap at that width less the same padding. Height example: 3 lines at font
    * height 16 gives 2*16+20 = 52. A duration of 0 or less keeps the previous duration.
    */
   private void showMessage(String text, int duration) {
      this.messageWidth = Scene.font.stringWidth(text) + (Scene.font.stringWidth("\u8349") << 1);
      if(this.messageWidth > 200) {
         this.messageWidth = 200;
      }

      if(this.messageWidth >= 240) {
         this.messageWidth = 240 - Scene.font.stringWidth("\u8349") * 3;
      }

      this.messageLines = Draw.wrapText(text, '\n', this.messageWidth - (Scene.font.stringWidth("\u8349") << 1));
      this.messageWidth += 10;
      this.messageHeight = (this.messageLines.size() - 1) * Scene.font.getHeight() + 20;
      this.messageStartTime = System.currentTimeMillis();
      if(duration > 0) {
         this.messageDuration = duration;
      }
   }

   /**
    * Draws the heroes and a message box centered on the 240x320 screen. Once the duration passes,
    * it leaves battle.
    */
   private void drawResultMessage() {
      if(this.dialogImage == null) {
         this.dialogImage = Draw.loadCachedImage("/ui/fight_004.png");
      }

      for(int i = 0; i < this.heroes.size(); i++) {
         Hero hero = (Hero)this.heroes.elementAt(i);
         int x;
         int y;
         if(hero.selected) {
            x = heroPositions[1][0];
            y = heroPositions[1][1];
         } else if(i == 1) {
            x = heroPositions[0][0];
            y = heroPositions[0][1];
         } else {
            x = heroPositions[2][0];
            y = heroPositions[2][1];
         }

         if(this.currentHero == i) {
            if(hero.equipment.getAction() != hero.equipment.getActionCount() - 1) {
               hero.equipment.setAction((byte)(hero.equipment.getActionCount() - 1));
            }

            if(hero.equipment.getFrame() != hero.equipment.getFrameCount() - 1) {
               hero.equipment.setFrame(hero.equipment.getFrameCount() - 1);
            }

            hero.equipment.paint(Draw.canvasGraphics, x, y);
            hero.equipment.nextFrame();
         } else {
            hero.equipment.paint(Draw.canvasGraphics, x, y);
            hero.equipment.nextFrame();
         }
      }

      // Subtraction binds tighter than >>, so this is (240 - width) / 2. Example: width 170 gives
      // 35.
      int left = 240 - this.messageWidth >> 1;
      int top = 320 - this.messageHeight >> 1;
      Draw.drawPanel(left, top, this.messageWidth, this.messageHeight, this.dialogImage);
      // 0xFFFF00, yellow.
      Draw.canvasGraphics.setColor(16776960);

      for(int i = 0; i < this.messageLines.size(); i++) {
         String line = (String)this.messageLines.elementAt(i);
         // 17 is Graphics.HCENTER | Graphics.TOP, so each line is centered on the box.
         Draw.drawTextAnchored(line, left + this.messageWidth / 2, top + 10 + i * Scene.font.getHeight(), 17);
      }

      if(System.currentTimeMillis() - this.messageStartTime > this.messageDuration) {
         GameScreen.mode = 1;
         // Clearing messageLines stops the state 10 confirm path from finishing the battle a
         // second time.
         this.messageLines = null;
         this.messageStartTime = 0L;
         MapScreen.mode = 1;
         this.finishBattle();
      }
   }

   /**
    * While a target is being chosen, every key goes to target selection and none reaches the state
    * handlers.
    */
   public final void keyPressed(int key) {
      if(this.choosingTarget) {
         switch(key) {
         case 11:
         case 13:
            // The cursor is bounded to 0..heroes.size()-1 and does not wrap.
            if(this.targetCursor > 0) {
               this.targetCursor--;
               return;
            }
            break;
         case 12:
         case 14:
            if(this.targetCursor < this.heroes.size() - 1) {
               this.targetCursor++;
               return;
            }
            break;
         case 15:
         case 16:
            {
               // itemSource 2 means the item comes from the shop; any other value uses the bag
               // list.
               if(this.itemSource == 2) {
                  // buying from the shop and using on the chosen hero
                  Item2 item = (Item2)this.shopItems.elementAt(this.shopIndex);
                  int price = item.getPrice();
                  // Money is checked before anything changes. From here on the price is paid even
                  // if the item ends up in the bag instead of being used.
                  if(ZhouYuMID.instance.canvas.player.money < price) {
                     this.screen.showMessage(new StringBuffer()
                           .append("\u91d1\u94b1\u4e0d\u591f\u9700\u8981\u91d1\u94b1\uff1a").append(price)
                           .toString(), 2000);
                     return;
                  }

                  ZhouYuMID.instance.canvas.player.money -= price;
                  Hero hero = (Hero)this.heroes.elementAt(this.targetCursor);
                  // Effect type 0 works only on a hero at 0 HP; type 6 works only on a living
                  // hero.
                  if(item.getEffectType() == 0) {
                     if(hero.stats.hp > 0) {
                        this.screen.showMessage("\u8d2d\u4e70\u6210\u529f\uff01\u4f46\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6b7b\u4eba\uff01\u5df2\u52a0\u5165\u80cc\u5305",
                              2000);
                        Team.getInstance().addItem(item.itemKind, item.itemId, 1);
                        return;
                     }

                     int maxHp = hero.baseExperience;
                     int maxMp = hero.baseDefense;
                     if(item.getHpPercent() > 0) {
                        // Integer math: max 500, 30%, bonus 20 gives 500*30/100+20 = 170.
                        int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                        hero.stats.hp += gain;
                        if(gain > 0) {
                           this.hpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(item.getMpPercent() > 0) {
                        int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                        hero.stats.mp += gain;
                        if(gain > 0) {
                           this.mpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     // Clamping comes after both gains, so a single item can fill HP and MP to max
                     // but never beyond.
                     if(hero.stats.hp > maxHp) {
                        hero.stats.hp = maxHp;
                     }

                     if(hero.stats.mp > maxMp) {
                        hero.stats.mp = maxMp;
                     }

                     this.refreshHero(hero);
                     this.choosingTarget = false;
                     // State 12 with targetIndex records which hero received the gain texts.
                     state = 12;
                     this.targetIndex = this.targetCursor;
                     this.releaseMenuImages();
                     return;
                  }

                  if(item.getEffectType() == 6) {
                     if(hero.stats.hp <= 0) {
                        this.screen.showMessage("\u8d2d\u4e70\u6210\u529f\uff01\u4f46\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6d3b\u4eba\uff01\u5df2\u52a0\u5165\u80cc\u5305",
                              2000);
                        Team.getInstance().addItem(item.itemKind, item.itemId, 1);
                        return;
                     }

                     int maxHp = hero.baseExperience;
                     int maxMp = hero.baseDefense;
                     if(item.getHpPercent() > 0) {
                        int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                        hero.stats.hp += gain;
                        if(gain > 0) {
                           this.hpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(item.getMpPercent() > 0) {
                        int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                        hero.stats.mp += gain;
                        if(gain > 0) {
                           this.mpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(hero.stats.hp > maxHp) {
                        hero.stats.hp = maxHp;
                     }

                     if(hero.stats.mp > maxMp) {
                        hero.stats.mp = maxMp;
                     }

                     this.refreshHero(hero);
                     this.choosingTarget = false;
                     state = 12;
                     this.targetIndex = this.targetCursor;
                     this.releaseMenuImages();
                     return;
                  }
                  break;
               }

               // using an item from the bag on the chosen hero
               Item2 item = (Item2)this.bagItems.elementAt(this.bagIndex);
               Hero hero = (Hero)this.heroes.elementAt(this.targetCursor);
               if(item.getEffectType() == 0) {
                  if(hero.stats.hp > 0) {
                     this.screen.showMessage("\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6b7b\u4eba\uff01", 2000);
                     return;
                  }

                  int maxHp = hero.baseExperience;
                  int maxMp = hero.baseDefense;
                  if(item.getHpPercent() > 0) {
                     int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                     hero.stats.hp += gain;
                     if(gain > 0) {
                        this.hpGainText = new StringBuffer().append("+").append(maxHp * item.getHpPercent() / 100 + item.getHpBonus())
                              .toString();
                     }
                  }

                  if(item.getMpPercent() > 0) {
                     int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                     hero.stats.mp += gain;
                     if(gain > 0) {
                        this.mpGainText = new StringBuffer().append("+").append(maxMp * item.getMpPercent() / 100 + item.getMpBonus())
                              .toString();
                     }
                  }

                  if(hero.stats.hp > maxHp) {
                     hero.stats.hp = maxHp;
                  }

                  if(hero.stats.mp > maxMp) {
                     hero.stats.mp = maxMp;
                  }

                  this.refreshHero(hero);
                  // One unit is removed from the bag. The index steps back and is clamped at 0 so
                  // the selection stays in range.
                  Team.getInstance().removeItem(item.getKind(), item.getItemId(), 1);
                  this.bagIndex--;
                  if(this.bagIndex < 0) {
                     this.bagIndex = 0;
                  }

                  ((Hero)this.heroes.elementAt(this.currentHero)).hasActed = true;
                  this.choosingTarget = false;
                  this.releaseMenuImages();
                  state = 12;
                  this.targetIndex = this.targetCursor;
                  return;
               }

               if(item.getEffectType() == 6) {
                  if(hero.stats.hp <= 0) {
                     this.screen.showMessage("\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6d3b\u4eba\uff01", 2000);
                     return;
                  }

                  int maxHp = hero.baseExperience;
                  int maxMp = hero.baseDefense;
                  if(item.getHpPercent() > 0) {
                     int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                     hero.stats.hp += gain;
                     if(gain > 0) {
                        this.hpGainText = new StringBuffer().append("+").append(maxHp * item.getHpPercent() / 100 + item.getHpBonus())
                              .toString();
                     }
                  }

                  if(item.getMpPercent() > 0) {
                     int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                     hero.stats.mp += gain;
                     if(gain > 0) {
                        this.mpGainText = new StringBuffer().append("+").append(maxMp * item.getMpPercent() / 100 + item.getMpBonus())
                              .toString();
                     }
                  }

                  if(hero.stats.hp > maxHp) {
                     hero.stats.hp = maxHp;
                  }

                  if(hero.stats.mp > maxMp) {
                     hero.stats.mp = maxMp;
                  }

                  this.refreshHero(hero);
                  Team.getInstance().removeItem(item.getKind(), item.getItemId(), 1);
                  this.bagIndex--;
                  if(this.bagIndex < 0) {
                     this.bagIndex = 0;
                  }

                  ((Hero)this.heroes.elementAt(this.currentHero)).hasActed = true;
                  this.choosingTarget = false;
                  this.releaseMenuImages();
                  state = 12;
                  this.targetIndex = this.targetCursor;
                  return;
               }
               break;
            }
         // Cancel leaves target selection and returns to the list underneath.
         case 17:
            this.choosingTarget = false;
            break;
         default:
            break;
         }

         return;
      }

      switch(state) {
      case 2:
         this.handleCommandKey(key);
         return;
      case 3:
         this.handleSkillKey(key);
         return;
      case 4:
         return;
      case 5:
         this.handleAttackTargetKey(key);
         return;
      case 7:
         this.handleMenuKey(key);
         return;
      case 8:
         // shop item list, four items per row
         switch(key) {
         case 11:
            if(this.shopIndex > 0) {
               this.shopIndex--;
            }
            break;
         case 12:
            if(this.shopIndex < this.shopItems.size() - 1) {
               this.shopIndex++;
            }
            break;
         case 13:
            // Four items per row: up moves a row only from the second row onward.
            if(this.shopIndex > 3) {
               this.shopIndex -= 4;
            }
            break;
         case 14:
            // Down moves only when an item exists four places ahead. Example: 10 items, index 5
            // can go to 9, but index 6 cannot.
            if(this.shopIndex < this.shopItems.size() - 4) {
               this.shopIndex += 4;
            }
            break;
         case 15:
         case 16:
            // Confirm opens target selection; the purchase happens only after a hero is picked.
            this.choosingTarget = true;
            this.itemSource = 2;
            break;
         case 17:
            // Cancel goes back to the menu page after the current selection. The frame sprites are
            // built once; both sides share the base sprite's data, and the right one uses action
            // 8.
            this.returnPage = this.menuSelection + 1;
            if(this.frameSprite == null) {
               this.frameSprite = new Sprite("/sprite/gujia.sprite", "/map/gujia.png");
            }

            if(this.frameSpriteLeft == null) {
               this.frameSpriteLeft = new Sprite(this.frameSprite);
            }

            if(this.frameSpriteRight == null) {
               this.frameSpriteRight = new Sprite(this.frameSprite);
               this.frameSpriteRight.setAction((byte)8);
            }

            state = 7;
            this.releaseMenuImages();
            break;
         default:
            break;
         }

         return;
      case 9:
         this.handleItemKey(key);
         return;
      case 10:
         // Confirm closes the message early, with the same steps as the timeout in
         // drawResultMessage.
         if(this.messageLines != null && this.messageLines.size() > 0 && (key == 15 || key == 16)) {
            GameScreen.mode = 1;
            this.messageLines = null;
            this.messageStartTime = 0L;
            MapScreen.mode = 1;
            this.finishBattle();
         }
         break;
      default:
         break;
      }
   }

   /**
    * Releases the cached menu and panel images by path and clears the fields that held them. This
    * runs after each item use and when leaving the shop.
    */
   private void releaseMenuImages() {
      Draw.releaseImage("/ui/ui_001.png");
      Draw.releaseImage("/ui/ui_002.png");
      Draw.releaseImage("/ui/ui_003.png");
      Draw.releaseImage("/ui/ui_004.png");
      Draw.releaseImage("/ui/ui_005.png");
      Draw.releaseImage("/ui/ui_008.png");
      Draw.releaseImage("/ui/packageImg.png");
      Draw.releaseImage("/ui/skillImg.png");
      this.menuImage = null;
      this.packageImage = null;
      this.skillImage = null;
      this.panelImage = null;
      this.cursorImage = null;
      this.arrowImage = null;
      this.buttonImage = null;
      this.frameImage = null;
   }
}
