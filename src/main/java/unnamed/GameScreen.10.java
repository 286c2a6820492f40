package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {
    public static int screenState = 0; //当前绘画状态
    public static GameScreen instance;

    // 图像相关
    private Image bgImage = null;
    public BattleScreen scene = null;
    private Image buttonImage = null;
    private Image panelImage = null;
    private Image buttonImage2;
    private Image buttonImageB;
    private Image frameImage;
    private Image titleImage;
    private Image arrowImage;
    private Image arrowImage2;
    private Image tabImage;
    private Image borderImage;
    private Image iconImage;
    private Image overlayImage = null;
    private Image logoImage = null;
    private Image flashImage;
    private Image flashTopImage;
    private Image extraImage;
    private Image dividerImage;
    private Image glowImage;
    private Image buttonImage3;

    private static Vector cards = new Vector();
    private Vector actorList = new Vector();
    private int heroIndex = 0;
    public Animation animation;
    private long lastKeyTime = 0L;
    private long lastTime = 0L;
    public static Vector pendingNames = new Vector();
    private static String pendingMessage = "";
    public static boolean busy = false;
    private String loadingDots = ".";
    private String statusText = "";
    private ContentView contentView;
    private HttpRequest request;
    private int currentIndex = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    //前后翻页相关
    private int pageNumber = 1;
    private int linesPerPage = 0;
    private int pageCount = 0;
    private int costState = 0;
    private int cityIndex = 0;
    private Vector enemyList = null;
    private int columnWidth = 0;
    private int flashTimer = 0;
    private int heroLevel = 0;
    private int pageIndex = 0;
    public static Vector itemRoster = new Vector();
    public static Vector completedIds = new Vector();
    private static Vector allCards = new Vector();
    private int charLimit;
    private int anchorIndex;
    private boolean contentLoaded = false;
    private String inputBuffer = "";
    private int pendingAction;
    private boolean activated = false;
    private boolean charged = false;
    private boolean businessFailed = false;

    public final void setEntry(int heroId, boolean locked) {
        Hero hero;
        if ((hero = this.findEntry(heroId)) == null) {
            (hero = new Hero(heroId)).locked = locked;
            hero.stats.strength = ZhouYuMID.instance.clientInfo.stats.strength;
            this.actorList.addElement(hero);
        } else {
            hero.locked = locked;
            this.replaceEntity(hero);
        }
    }

    public final void removeEntry(int heroId) {
        Hero hero;
        if ((hero = this.findEntry(heroId)) != null) {
            this.actorList.removeElement(hero);
            this.heroIndex = 0;
        }
    }

    private Hero findEntry(int heroId) {
        int count = this.actorList.size();

        for (int i = 0; i < count; ++i) {
            Hero hero;
            if ((hero = (Hero) this.actorList.elementAt(i)).heroId == heroId) {
                return hero;
            }
        }

        return null;
    }

    public static final void drawClipped(Graphics g, Image img, int imgX, int imgY, int width, int height, int drawLeft, int drawTop) {
        g.setClip(drawLeft, drawTop, width, height);
        g.drawImage(
                img,
                drawLeft - imgX,
                drawTop - imgY,
                Graphics.LEFT | Graphics.TOP
        );
    }

    public final void startLoad(String url) {
        if (this.activated) {
            return;
        }
        this.contentLoaded = false;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("\u5c11\u5e74\u98ce\u6d41\u5468\u745c\u4f20,\u6b63\u5f0f\u7248\u6fc0\u6d3b5\u5143,\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528,\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51,\u5982\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6e38\u620f\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\u3002");
        this.enemyList = Draw.wrapText(buffer.toString(), '\n', (GameData.maxMorale - 2) * defaultFont.stringWidth("\u706b") - GameData.maxSkillSlots);
        this.linesPerPage = 258 / GameData.lineHeight;
        this.pageCount = this.enemyList.size() / this.linesPerPage + (this.enemyList.size() % this.linesPerPage > 0 ? 1 : 0);
        this.pageNumber = 1;
        this.statusText = url + ZhouYuMID.urlSuffix;
        this.contentView = new ContentView(this);
        this.contentView.setLoading(true);
        this.request = new HttpRequest(this.statusText, 0);
        this.request.setHeader("Content-Type", "text/plain; charset=UTF8");
        screenState = 37;
        Game.mode = 2;
    }

    public final void onResponse(int code, String response) {
        // the status code follows the "status" key in the response
        if (code != -1 && (this.pendingAction = response.indexOf("status")) != -1) {
            this.inputBuffer = response.substring(this.pendingAction + 7).trim();
            if (this.inputBuffer.equals("1300")) {
                this.charged = true;
                this.currentIndex = 2;
                return;
            }

            if (this.inputBuffer.equals("1301")) {
                this.activated = true;
                this.currentIndex = 2;
                return;
            }

            if (!this.inputBuffer.equals("1832")) {
                this.currentIndex = 3;
                return;
            }

            this.businessFailed = true;
        }

        this.currentIndex = 3;
    }

    private byte[] serialize() {
        byte[] data = null;

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteStream)).writeInt(this.actorList.size());
            int count = this.actorList.size();

            int i;
            for (i = 0; i < count; ++i) {
                Hero hero = (Hero) this.actorList.elementAt(i);
                out.writeInt(hero.heroId);
                out.writeInt(hero.level);
                out.writeInt(hero.experience);
                out.writeInt(hero.rank);
                out.writeInt(hero.stats.strength);
                out.writeInt(hero.stats.agility);
                out.writeInt(hero.stats.intellect);
                out.writeInt(hero.stats.vitality);
                out.writeInt(hero.stats.wisdom);
                out.writeInt(hero.stats.spirit);
                out.writeInt(hero.stats.charm);
                out.writeInt(hero.stats.focus);
                out.writeInt(hero.stats.will);
                out.writeInt(hero.stats.power);
                out.writeInt(hero.stats.grace);
                out.writeInt(hero.baseAttack);
                out.writeInt(hero.nextAttack);
                out.writeInt(hero.baseExperience);
                out.writeInt(hero.baseDefense);
                out.writeInt(hero.attackValue);
                out.writeInt(hero.defenseValue);
                out.writeInt(hero.luckValue);
                out.writeInt(hero.moraleValue);
                out.writeInt(hero.critValue);
                out.writeInt(hero.manaValue);
                out.writeInt(hero.baseHealth);
                out.writeInt(hero.baseSpeed);
                out.writeInt(hero.nextDefense);
                out.writeInt(hero.speedValue);
                out.writeInt(hero.healthValue);
                out.writeInt(hero.dodgeValue);
                out.writeInt(hero.nextHealth);
                out.writeInt(hero.nextMana);

                for (int s = 0; s < hero.skills.length; ++s) {
                    if (hero.skills[s] == null) {
                        out.writeInt(-1);
                        out.writeInt(-1);
                    } else {
                        out.writeInt(hero.skills[s].id);
                        out.writeInt(hero.skills[s].value);
                    }
                }

                out.writeBoolean(hero.locked);
            }

            out.writeInt(allCards.size());
            count = allCards.size();

            for (i = 0; i < count; ++i) {
                out.writeUTF((String) allCards.elementAt(i));
            }

            out.writeInt(pendingNames.size());

            for (i = 0; i < pendingNames.size(); ++i) {
                out.writeUTF((String) pendingNames.elementAt(i));
            }

            Vector entries = visibleEntries();
            out.writeInt(entries.size());

            for (i = 0; i < entries.size(); ++i) {
                Actor actor = (Actor) entries.elementAt(i);
                out.writeUTF(actor.name);
                out.writeInt(actor.type);
                out.writeInt(actor.srcId);
                out.writeInt(actor.dstId);
                out.writeInt(actor.hp);
                out.writeInt(actor.mp);
                out.writeInt(actor.kind);
                out.writeInt(actor.param);
                out.writeUTF(actor.label);
                out.writeUTF(actor.tag);
                out.writeInt(actor.args.size());

                for (int k = 0; k < actor.args.size(); ++k) {
                    out.writeUTF((String) actor.args.elementAt(k));
                }
            }

            out.writeInt(completedIds.size());

            for (i = 0; i < completedIds.size(); ++i) {
                out.writeInt((Integer) completedIds.elementAt(i));
            }

            out.writeInt(itemRoster.size());

            for (i = 0; i < itemRoster.size(); ++i) {
                out.writeInt((Integer) itemRoster.elementAt(i));
            }

            String settings = SoundManager.getInstance().saveSettings();
            out.writeUTF(settings);
            data = byteStream.toByteArray();
            byteStream.close();
            out.close();
        } catch (Exception e) {
            Throwable error = e;
            e.printStackTrace();
            System.err.println("获取gameInfo数组时出错" + error.toString());
        }

        return data;
    }

    private void deserialize(byte[] data) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in;
            int heroCount = (in = new DataInputStream(byteStream)).readInt();
            this.actorList = null;
            this.actorList = new Vector();

            for (int i = 0; i < heroCount; ++i) {
                Hero hero;
                (hero = new Hero(in.readInt())).level = in.readInt();
                hero.experience = in.readInt();
                hero.rank = in.readInt();
                hero.stats.strength = in.readInt();
                hero.stats.agility = in.readInt();
                hero.stats.intellect = in.readInt();
                hero.stats.vitality = in.readInt();
                hero.stats.wisdom = in.readInt();
                hero.stats.spirit = in.readInt();
                hero.stats.charm = in.readInt();
                hero.stats.focus = in.readInt();
                hero.stats.will = in.readInt();
                hero.stats.power = in.readInt();
                hero.stats.grace = in.readInt();
                hero.baseAttack = in.readInt();
                hero.nextAttack = in.readInt();
                hero.baseExperience = in.readInt();
                hero.baseDefense = in.readInt();
                hero.attackValue = in.readInt();
                hero.defenseValue = in.readInt();
                hero.luckValue = in.readInt();
                hero.moraleValue = in.readInt();
                hero.critValue = in.readInt();
                hero.manaValue = in.readInt();
                hero.baseHealth = in.readInt();
                hero.baseSpeed = in.readInt();
                hero.nextDefense = in.readInt();
                hero.speedValue = in.readInt();
                hero.healthValue = in.readInt();
                hero.dodgeValue = in.readInt();
                hero.nextHealth = in.readInt();
                hero.nextMana = in.readInt();

                for (int s = 0; s < hero.skills.length; ++s) {
                    int skillId = in.readInt();
                    int skillValue = in.readInt();
                    if (skillId == -1 && skillValue == -1) {
                        hero.skills[s] = null;
                    } else {
                        Item2 skill = new Item2(skillId, skillValue);
                        hero.skills[s] = skill;
                    }
                }

                hero.locked = in.readBoolean();
                if (this.findEntry(hero.heroId) == null) {
                    this.actorList.addElement(hero);
                } else {
                    this.replaceEntity(hero);
                }
            }

            int cardCount = in.readInt();
            if (allCards == null) {
                allCards = new Vector();
            } else {
                allCards.removeAllElements();
            }

            for (int i = 0; i < cardCount; ++i) {
                allCards.addElement(in.readUTF());
            }

            int nameCount = in.readInt();
            if (pendingNames == null) {
                pendingNames = new Vector();
            } else {
                pendingNames.removeAllElements();
            }

            for (int i = 0; i < nameCount; ++i) {
                pendingNames.addElement(in.readUTF());
            }

            int actorCount = in.readInt();

            for (int i = 0; i < actorCount; ++i) {
                Actor loaded;
                (loaded = new Actor()).name = in.readUTF();
                loaded.type = in.readInt();
                loaded.srcId = in.readInt();
                loaded.dstId = in.readInt();
                loaded.hp = in.readInt();
                loaded.mp = in.readInt();
                loaded.kind = in.readInt();
                loaded.param = in.readInt();
                loaded.label = in.readUTF();
                loaded.tag = in.readUTF();
                int argCount = in.readInt();

                for (int k = 0; k < argCount; ++k) {
                    loaded.args.addElement(in.readUTF());
                }

                if (loaded.kind == 2) {
                    addTreasureBox(loaded.name, loaded.srcId, loaded.dstId, loaded.type, loaded.param);
                } else if (loaded.kind == 3) {
                    addGhostFire(loaded.name, loaded.type, loaded.srcId, loaded.dstId, loaded.hp, loaded.mp, loaded.label, loaded.tag);
                } else {
                    // other kinds are rebuilt as plain entries
                    Actor actor = new Actor();
                    actor.name = loaded.name;
                    actor.type = loaded.type;
                    actor.label = loaded.label;
                    actor.startSrcId = loaded.srcId;
                    actor.srcId = loaded.srcId;
                    actor.startDstId = loaded.dstId;
                    actor.dstId = loaded.dstId;
                    actor.hp = loaded.hp;
                    actor.mp = loaded.mp;
                    actor.state = -2;
                    if (loaded.tag != null && !loaded.tag.equals("")) {
                        actor.tag = loaded.tag;
                    }
                    actor.kind = 0;
                    actor.args = loaded.args;
                    actor.index = cards.size();
                    int width = 0;
                    int height = 0;
                    if (!actor.name.equals("")) {
                        width = Draw.parseIntOr(GameData.heroRowByName(actor.name)[2], 22);
                        height = Draw.parseIntOr(GameData.heroRowByName(actor.name)[3], 48);
                    } else if (actor.index > 0) {
                        width = Draw.parseIntOr(GameData.heroRow(actor.index)[2], 22);
                        height = Draw.parseIntOr(GameData.heroRow(actor.index)[3], 48);
                    }
                    actor.width = width;
                    actor.height = height;
                    cards.addElement(actor);
                }
            }

            int completedCount = in.readInt();
            if (completedIds == null) {
                completedIds = new Vector();
            } else {
                completedIds.removeAllElements();
            }

            for (int i = 0; i < completedCount; ++i) {
                completedIds.addElement(new Integer(in.readInt()));
            }

            int rosterCount = in.readInt();
            if (itemRoster == null) {
                itemRoster = new Vector();
            } else {
                itemRoster.removeAllElements();
            }

            for (int i = 0; i < rosterCount; ++i) {
                itemRoster.addElement(new Integer(in.readInt()));
            }

            String settings;
            if ((settings = in.readUTF()) != null && settings.equals("")) {
                SoundManager.getInstance().loadSettings(settings);
                if (SoundManager.getInstance().isMusicOn()) {
                    try {
                        SoundManager.getInstance().playMusic(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            byteStream.close();
            in.close();
        } catch (Exception e) {
            System.err.println("从RMS恢复game信息时出错" + e.toString());
            e.printStackTrace();
        }
    }

    private void clearImages() {
        //把加载的图像清空
        this.bgImage = null;
        this.buttonImage = null;
        this.panelImage = null;
        this.buttonImage2 = null;
        this.buttonImageB = null;
        this.frameImage = null;
        this.titleImage = null;
        this.arrowImage = null;
        this.arrowImage2 = null;
        this.tabImage = null;
        this.borderImage = null;
        this.iconImage = null;
        this.overlayImage = null;
        this.logoImage = null;
        this.flashImage = null;
        this.flashTopImage = null;
        this.extraImage = null;
        this.dividerImage = null;
        this.glowImage = null;
        this.buttonImage3 = null;
        this.animation = null;
        this.scene = null;
        this.heroIndex = 0;
        this.pageIndex = 0;
    }

    public final void destroy() {
        this.clearImages();
        if (ZhouYuMID.instance.midlet != null) {
            ZhouYuMID.instance.midlet.release();
        }

    }
}
