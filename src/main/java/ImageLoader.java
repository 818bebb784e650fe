/*
 * Holds the shared image cache and the fixed set of skins, fonts, styles and commands used across
 * the screens. loadImage returns a cached image when one exists; otherwise it delegates to the
 * midlet's localized loader and stores the result only when asked to. All styles are static finals
 * built once, in textual order, when the class initializes, so a style can only reference styles
 * declared above it. styleByKey then exposes seven of them by string key. Building menuSkin during
 * that initialization already loads its images through loadImage.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

	/**
	 * Created lazily on the first keepInMem load; while it is null, every lookup misses.
	 */
	public static Hashtable imageCache;

	public static Image loadImage(String url, Object forClient, boolean keepInMem) throws IOException {
		if (imageCache != null) {
			Image image = (Image) imageCache.get(url);
			// A cache hit returns before any loading, even for callers that pass keepInMem false.
			if (image != null) return image;
		}
		Image image = TruthTestMidlet.loadLocalizedImage(url);
		// Images loaded with keepInMem false are never stored, so each such call loads again
		// unless an earlier keepInMem call cached the url.
		if (keepInMem) {
			if (imageCache == null) imageCache = new Hashtable();
			imageCache.put(url, image);
		}
		return image;
	}

	/**
	 * Four color pairs with weights 30, 15, 30 and 25, which total 100.
	 */
	public static final Decoration shadowSkin = new GradientFill(
			new int[][]{
					{0x00752D45, 0x00E25B83},
					{0x00E25B83, 0x00FABAD4},
					{0x00FABAD4, 0x00FDE3EE},
					{0x00FDE3EE, 0x00E15586}				
			}, 
			new int[]{30, 15, 30, 25}, 
			new boolean[]{true, true, true, true},
			null,
			(byte) 0,
			false
			);

	/**
	 * Constructed during class initialization, so its three images load through loadImage at that
	 * point, with keepInMem false and imageCache still null. This one instance is shared by
	 * iconStyle, okStyle, cancelStyle, blankStyle, flameStyle and the three button styles.
	 */
	public static final Decoration menuSkin = new BarBackground(
			"/bgMenu.png",
			"/bgTOut.png",
			"/bgMenuBar.png",
			0x004CCEFF,
			0x00742D4B,
			0x004CCEFF,
			1
			);

	/**
	 * Uses the same color pairs as shadowSkin in reverse order, with each pair swapped, while the
	 * weights keep their order.
	 */
	public static final Decoration plainSkin = new GradientFill(
			new int[][]{
					{0x00E15586, 0x00FDE3EE},
					{0x00FDE3EE, 0x00FABAD4},
					{0x00FABAD4, 0x00E25B83},
					{0x00E25B83, 0x00752D45}				
			}, 
			new int[]{30, 15, 30, 25}, 
			new boolean[]{true, true, true, true},
			null,
			(byte) 0,
			false
			);

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Typed null constants, so a style can name an absent skin or border explicitly.
	 */
	public static final Decoration nullSkin = null;

	public static final Theme nullBorder = null;

	/**
	 * Also exposed as defaultStyle and fallbackStyle, which point to this same instance.
	 */
	public static final ResourceTable emptyStyle = new ResourceTable(
			0, 0,
			0, 0,
			1, 1, 1, 1,
			1, 1,
			0,
			0,
			defaultFont,
			nullSkin, 
			nullBorder,
			null, null);

	/**
	 * Many styles pair key 38 with a font resource path; here it is the selected menu font.
	 */
	public static final ResourceTable menuStyle = new ResourceTable(
			0, 0,
			0, 0,
			1, 1, 1, 1,
			1, 1,
			2051,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{38},
			new Object[]{"/menufont-selected.bmf"});

	/**
	 * Differs from menuStyle only in its eleventh argument, which is 3 instead of 2051.
	 */
	public static final ResourceTable menuStyleAlt = new ResourceTable(
			0, 0,
			0, 0,
			1, 1, 1, 1,
			1, 1,
			3,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{38},
			new Object[]{"/menufont-selected.bmf"});

	/**
	 * Has the same arguments as menuStyle, but is a separate instance.
	 */
	public static final ResourceTable menuStyleTop = new ResourceTable(
			0, 0,
			0, 0,
			1, 1, 1, 1,
			1, 1,
			2051,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{38},
			new Object[]{"/menufont-selected.bmf"});
	/**
	 * Carries its own BarWidget as its skin instead of a shared Decoration constant.
	 */
	public static final ResourceTable menuBarStyle = new ResourceTable(
			0, 0,
			9, 0,
			1, 1, 0, 1,
			1, 1,
			0, 0,
			defaultFont,
			new BarWidget(
					0xffffffff,
					"/bgMenuBar.png",
					2,
					20,
					0,
					0,
					true),
			null, null, null);

	/**
	 * Matches menuStyle except for 2049 in the eleventh argument.
	 */
	public static final ResourceTable pressedStyle = new ResourceTable(
			0, 0,
			0,0,
			1, 1, 1,1,
			1,1,
			2049,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{38},
			new Object[] {"/menufont-selected.bmf"});

    /**
     * Gets its own GradientSkin built from three title images.
     */
    public static final ResourceTable titleStyle = new ResourceTable(
    		0, 0,
    		0, 0,
    		30, 30, 
    		10, 15, 
    		1, 1,
    		3,
    		0,
			Font.getDefaultFont(),
            new GradientSkin("/bgTLeft.png", "/bgTRight.png", "/bgTMiddle.png"), 
            null,
    		new short[]{38},
    		new Object[]{"/title-font.bmf"});

    /**
     * Keys 1026 to 1030 hold a string and four image paths next to the font path; headerStyle
     * repeats these arguments exactly.
     */
    public static final ResourceTable listStyle = new ResourceTable(
    		0, 0, 0, 0, 1, 1, 1, 1, 
    		1, 1,
    		51,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{
					1026,
					1027,
					1028,
					1029,
					1030,
					38
			},
			new Object[]{
					"1",
					"/s_up.png",
					"/s_down.png",
					"/s_bg.png",
					"/s_mbar.png",
					"/menufont-selected.bmf"
			}
			);

	/**
	 * Same as subtitleStyle except that the first two arguments are swapped: 3, 0 here against 0,
	 * 3 there.
	 */
	public static final ResourceTable captionStyle = new ResourceTable(
    		3, 0, 
    		0, 0,
    		25, 25, 
    		10, 3, 
    		1, 1,
    		0,
    		0,
			Font.getDefaultFont(),
            new GradientSkin("/bgCLeft.png", "/bgCRight.png", "/bgCMiddle.png"),
            null,
            new short[]{38},
            new Object[]{"/title-font.bmf"});

    /**
     * Key 1025 holds an Integer color here rather than a string.
     */
    public static final ResourceTable iconStyle = new ResourceTable(
    		7, 7, 
    		0, 0, 
    		1, 1, 
    		1, 1, 
    		1, 1,
    		0,
			0,
			defaultFont,
            menuSkin,
            null,
            new short[]{
            		1025,
            		85
            },
            new Object[]{
            		new Integer(0x004CCEFF),
            		new Integer(0)
            });

	/**
	 * The values for keys 1017 to 1022 are all strings, including the numeric ones.
	 */
	public static final ResourceTable startStyle = new ResourceTable(
			0, 0,
			5, 3, 
			1, 1,
			1, 1,
			1, 1,
			0,
			0,
			Font.getDefaultFont(),
			new SolidFill(0x00742D4B),
			null,
            new short[]{
            		1017,
            		1018,
            		1019,
            		1020,
            		1021,
            		1022,
            		38,
            },
            new Object[]{
            		"_bgStartScreen.png",
            		"top",
            		"/_logo.png",
            		"FFFFFF",
            		"_bgStartScreen_lang.png",
            		"88",
					"/title-font.bmf"
            });

	public static final ResourceTable okStyle = new ResourceTable(
    		12, 12, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		0, 0,
    		51,
    		0, 
    		defaultFont,
            menuSkin,
            null,
            new short[]{
            		85
            },
            new Object[]{
            		new Integer(0)
            });

    /**
     * Mirrors rightStyle: the pair 2, 0 and the value 2049 here become 0, 2 and 2050 there.
     */
    public static final ResourceTable leftStyle = new ResourceTable(
    		0, 0,
    		0, 0,
    		2, 0,
    		-1, 0, 
    		1, 1,
    		2049,
    		0, 
    		Font.getDefaultFont(),
    		null,
            null,
            new short[]{
                    38,
            },
            new Object[]{
                    "/menufont-selected.bmf"
            });

    /**
     * Unlike okStyle, it adds key 4 with Integer 2 and has 5 instead of 0 in its tenth argument.
     */
    public static final ResourceTable cancelStyle = new ResourceTable(
    		12, 12, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		0, 5,
    		51,
    		0, 
    		defaultFont,
            menuSkin,
            null,
            new short[]{
            		4,
            		85
            },
            new Object[]{
            		new Integer(0x00000002),
            		new Integer(0)
            });

    /**
     * Has the same arguments as menuStyle.
     */
    public static final ResourceTable hintStyle = new ResourceTable(
    		0, 0,
    		0, 0,
    		1, 1,
    		1, 1, 
    		1, 1,
    		2051,
    		0,
            Font.getDefaultFont(),
            null,
            null,
			new short[]{38},
			new Object[]{"/menufont-selected.bmf"});

    /**
     * Passes null for both the key and value arrays, where other styles pass parallel arrays.
     */
    public static final ResourceTable blankStyle = new ResourceTable(
    		7, 7, 
    		0, 0, 
    		1, 1, 
    		1, 1, 
    		1, 1,
    		0,
			0,
			defaultFont,
            menuSkin,
            null,
            null,
            null
            );

    public static final ResourceTable headerStyle = new ResourceTable(
    		0, 0, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		1, 1,
    		51, 
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{
					1026,
					1027,
					1028,
					1029,
					1030,
					38,
			},
			new Object[]{
					"1",
					"/s_up.png",
					"/s_down.png",
					"/s_bg.png",
					"/s_mbar.png",
					"/menufont-selected.bmf",
			}
			);

    public static final ResourceTable subtitleStyle = new ResourceTable(
    		0, 3, 
    		0, 0,
    		25, 25,
    		10, 3,  
    		1, 1,
    		0,
    		0,
			Font.getDefaultFont(),
            new GradientSkin("/bgCLeft.png", "/bgCRight.png", "/bgCMiddle.png"),
            null,
            new short[]{38},
            new Object[]{"/title-font.bmf"});

	/**
	 * Keys 1012 to 1016 hold numeric strings, an Integer color and an image path; the "2000" for
	 * key 1016 also appears in scoreStyle.
	 */
	public static final ResourceTable flameStyle = new ResourceTable(
    		12, 12, 
    		22, 0,
    		1, 1, 
    		1, 1,
    		1, 1,
    		0,
			0,
			defaultFont,
            menuSkin,
            null,
            new short[]{
            		1013,
            		1012,
            		1014,
            		1015,
            		1016,
            },
            new Object[]{
                    "10",
					new Integer(0x004CCEFF),
                    "7",
                    "/_flame.png",
                    "2000",
            });

    public static final ResourceTable itemStyle = new ResourceTable(
    		0, 0, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		1, 1,
    		1024, 
    		0, 
    		defaultFont,
    		null,
    		null,
            new short[]{4},
            new Object[]{new Integer(2)});

    public static final ResourceTable rightStyle = new ResourceTable(
    		0, 0,
    		0, 0,
    		0, 2,
    		-1, 0, 
    		1, 1,
    		2050,
    		0, 
    		Font.getDefaultFont(),
    		null,
            null,
            new short[]{
                    38
            },
            new Object[]{
                    "/menufont-selected.bmf"
            });

    /**
     * The value array stays parallel to the key array: 30 pairs with an Integer color, 29 with
     * TRUE_VALUE, and 38 with the title font.
     */
    public static final ResourceTable highlightStyle = new ResourceTable(
    		0, 0,
    		0, 0,
    		1, 1,
    		1, 1, 
    		1,1,
    		2051,
    		0, 
			Font.getDefaultFont(),
			shadowSkin,
			new ColorScheme(0x00460D7F,0x00000001),
            new short[]{
                    30,
                    29,
                    38
            },
            new Object[]{
                    new Integer(0x00FFFF00),
                    ResourceTable.TRUE_VALUE,
					"/title-font.bmf"
            });

	/**
	 * A copy of highlightStyle except for 0x0004573D in the twelfth argument.
	 */
	public static final ResourceTable highlightAltStyle = new ResourceTable(
			0, 0,
			0, 0,
			1, 1,
			1, 1,
			1,1,
			2051,
			0x0004573D,
			Font.getDefaultFont(),
			shadowSkin,
			new ColorScheme(0x00460D7F,0x00000001),
			new short[]{
					30,
					29,
					38
			},
			new Object[]{
					new Integer(0x00FFFF00),
					ResourceTable.TRUE_VALUE,
					"/title-font.bmf"
			});

    public static final ResourceTable warnStyle = new ResourceTable(
    		0, 0, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		1, 1,
    		2051,
    		0, 
			Font.getDefaultFont(),
			plainSkin,
			new ColorScheme(0x00460D7F,0x00000001),
            new short[]{38},
            new Object[]{"/title-font.bmf"});

    public static final ResourceTable infoStyle = new ResourceTable(
    		0, 0, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		1, 1,
    		2051,
    		0, 
			Font.getDefaultFont(),
			shadowSkin,
			new ColorScheme(0x00460D7F,0x00000001),
            new short[]{38},
            new Object[]{"/title-font.bmf"});

    /**
     * Shares the -3 in its seventh argument with tagStyle, which nests this style under key 1.
     */
    public static final ResourceTable errorStyle = new ResourceTable(
    		0, 0,
    		0, 0, 
    		0, 0,
    		-3, 0, 
    		1, 1,
    		2051,
    		0, 
			Font.getDefaultFont(),
			shadowSkin,
			new ColorScheme(0x00460D7F,0x00000001),
            new short[]{38},
            new Object[]{"/menufont-selected.bmf"});

    public static final ResourceTable scoreStyle = new ResourceTable(
    		0, 0, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		1, 1,
    		2051, 
    		0, 
    		defaultFont,
    		null,
    		null,
            new short[]{
                    1023,
            		1024,
                    1016,
                    20,
            },
            new Object[]{
                    new Integer(0x004CCEFF),
            		new Integer(0x00286A84),
                    "2000",
                    new Integer(7),
            });

	/**
	 * Uses the gender signs font, which FontFactory.forPath loads without a language suffix.
	 */
	public static final ResourceTable genderStyle = new ResourceTable(
			0, 0,
			0, 0,
			1, 1,
			1, 1,
			1, 1,
			3,
			0,
			Font.getDefaultFont(),
			shadowSkin,
			new ColorScheme(0x0004573D,0x00000001),
			new short[]{38},
			new Object[]{"/gendersigns-font.bmf"});

	/**
	 * Key 1 holds another style; infoStyle is declared above, so it is already built here rather
	 * than null.
	 */
	public static final ResourceTable valueStyle = new ResourceTable(
			0, 0,
			0, 0,
			1, 1,
			1, 1,
			1, 1,
			2051,
			0,
			Font.getDefaultFont(),
			plainSkin,
			new ColorScheme(0x00460D7F,0x00000001),
			new short[]{
					29,
					1,
					38
			},
			new Object[]{
					ResourceTable.FALSE_VALUE,
					ImageLoader.infoStyle,
					"/title-font.bmf"
			});

	/**
	 * Nests genderStyle, which must stay declared before this field.
	 */
	public static final ResourceTable genderLabelStyle = new ResourceTable(
			0, 0,
			0, 0,
			2, 2,
			2, 2,
			2, 2,
			3,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{
					1,
					38
			},
			new Object[]{
					genderStyle,
					"/gendersigns-font.bmf"
			});

    /**
     * Same as okStyle, plus key 1 pointing at scoreStyle.
     */
    public static final ResourceTable okButtonStyle = new ResourceTable(
    		12, 12, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		0, 0,
    		51,
    		0, 
    		defaultFont,
            menuSkin,
            null,
            new short[]{
            		85,
                    1
            },
            new Object[]{
            		new Integer(0),
                    scoreStyle
            });

	public static final ResourceTable cancelButtonStyle = new ResourceTable(
    		12, 12, 
    		0, 0, 
    		1, 1, 
    		1, 1,
    		0, 5,
    		51,
    		0, 
    		defaultFont,
            menuSkin,
            null,
            new short[]{
					1,
            		85
            },
            new Object[]{
					highlightStyle,
            		new Integer(0)
            });

	public static final ResourceTable linkStyle = new ResourceTable(
			0, 0,
			1, 1,
			1, 1,
			1, 1,
			1, 1,
			2051,
			0,
			Font.getDefaultFont(),
			null,
			null,
			new short[]{
					1,
					38
			},
			new Object[]{
					warnStyle,
					"/menufont-selected.bmf"
			});

	/**
	 * Nests errorStyle under key 1.
	 */
	public static final ResourceTable tagStyle = new ResourceTable(
			0, 0,
			0, 0,
			0, 0,
			-3, 0,
			1, 1,
			2051,
			0,
			Font.getDefaultFont(),
			plainSkin,
			new ColorScheme(0x00460D7F,0x00000001),
			new short[]{
					1,
					38
			},
			new Object[]{
					errorStyle,
					"/title-font.bmf"
			});

	/**
	 * Like cancelButtonStyle, but nests highlightAltStyle instead.
	 */
	public static final ResourceTable backButtonStyle = new ResourceTable(
			12, 12,
			0, 0,
			1, 1,
			1, 1,
			0, 5,
			51,
			0,
			defaultFont,
			menuSkin,
			null,
			new short[]{
					1,
					85
			},
			new Object[]{
					highlightAltStyle,
					new Integer(0)
			});

	public static final ResourceTable defaultStyle = emptyStyle;

	/**
	 * The static block below runs after every style above is built, so none of the values it puts
	 * is null, which Hashtable would reject.
	 */
	public static final Hashtable styleByKey = new Hashtable(35);
	static {
		styleByKey.put("0", infoStyle);
		styleByKey.put("1", genderStyle);
		styleByKey.put("2", scoreStyle);
		styleByKey.put("3", highlightStyle);
		styleByKey.put("4", warnStyle);
		styleByKey.put("5", errorStyle);
		styleByKey.put("6", highlightAltStyle);
	}

	public static final ResourceTable fallbackStyle = emptyStyle;

	/**
	 * Mutable shared references that stay null until assigned.
	 */
	public static Component currentScreen;
	public static Display display;
	public static TruthTestMidlet currentMidlet;

	/**
	 * In MIDP a lower priority number ranks higher, so OK (2) precedes Cancel (3). PagedMenuScreen
	 * treats this command like its own OK command.
	 */
	public static final Command okCommand = new Command("OK", Command.OK, 2);
	public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);

}
