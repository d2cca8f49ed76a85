/*
 * Checks Color's static lookup. getColor must resolve named colors, Gray/Grey percentage names and
 * #rrggbb strings to the expected RGB components, ignoring letter case. It must return the very
 * same instance for every spelling of one color. Hex strings from testNewColors must yield a color
 * with the parsed components, and in testHiddenAlternates several hex values must report one
 * shared name. tearDown calls Color.resetColors after each test so that what one test does to
 * Color's static state does not reach the next.
 */
package us.lanrenix.gpx2map.plotter.test;

import junit.framework.TestCase;

import us.lanrenix.gpx2map.plotter.Color;

public class ColorTest extends TestCase {

    public ColorTest(String name) {
        super(name);
    }

    /**
     * JUnit 3 runs tearDown after every test method, so the identity checks in each test start
     * from the reset state rather than from colors an earlier test obtained through getColor.
     */
    public void tearDown() {
        Color.resetColors();
    }

    public void testColors() {
        // Each row holds name, red, green and blue as strings, parsed below with Integer.parseInt;
        // Gray99 also exercises the percentage names, since 99% of 255 is 252.45 and rounds to
        // 252.
        String[][] sampleColors = {
                {"Red", "255", "0", "0"},
                {"Green", "0", "255", "0"},
                {"Blue", "0", "0", "255"},
                {"NavyBlue", "0", "0", "142"},
                {"White", "255", "255", "255"},
                {"Gray99", "252", "252", "252"}};

        for (int i = 0; i < sampleColors.length; i++) {
            String colorName = sampleColors[i][0];
            int r = Integer.parseInt(sampleColors[i][1]);
            int g = Integer.parseInt(sampleColors[i][2]);
            int b = Integer.parseInt(sampleColors[i][3]);

            Color color = Color.getColor(colorName);
            assertNotNull(colorName, color);
            assertEquals(colorName, r, color.getRed());
            assertEquals(colorName, g, color.getGreen());
            assertEquals(colorName, b, color.getBlue());

            // check case independence
            Color color2 = Color.getColor(colorName.toLowerCase());
            // Identity (==) rather than equals: every spelling must return the one shared
            // instance, not an equal copy.
            assertTrue(colorName, color == color2);

            color2 = Color.getColor(colorName.toUpperCase());
            assertTrue(colorName, color == color2);

            // check by value
            String colorValue = "#" + toHexString(r, 2)
                    + toHexString(g, 2) + toHexString(b, 2);

            // colorValue is #rrggbb with two-digit padding, e.g. NavyBlue 0,0,142 gives #00008e;
            // looking it up must return the named instance found above, not a new one.
            color2 = Color.getColor(colorValue);
            assertTrue(colorName, color == color2);

            color2 = Color.getColor(colorValue.toLowerCase());
            assertTrue(colorName, color == color2);

            color2 = Color.getColor(colorValue.toUpperCase());
            assertTrue(colorName, color == color2);
        }
    }

    public void testGrays() {
        // Covers Gray0 through Gray100 inclusive; the expected level is 255*i/100 rounded with
        // Math.round, e.g. i=20 gives 51.0 and so 51.
        for (int i = 0; i <= 100; i++) {
            float rgbDec = 255F*i/100F;
            int rgb = Math.round(rgbDec);

            // exceptions where the expected gray value rounds down
            if (i == 50) { // rounds 127.5 to 128...
                // Math.round takes 127.5 up to 128, but Gray50 is expected at 127, so the
                // expectation is lowered by one.
                rgb--;
            } else if (i == 90) { // rounds 229.5 to 230
                // Same correction for Gray90, expected at 229.
                rgb--;
            }

            String colorName = "Gray" + i;
            // Grey is accepted as an alternate spelling and must give the same components as Gray;
            // only components are compared here, not instance identity.
            String altColorName = "Grey" + i;

            Color color = Color.getColor(colorName);
            assertEquals(colorName, rgb, color.getRed());
            assertEquals(colorName, rgb, color.getGreen());
            assertEquals(colorName, rgb, color.getBlue());

            Color altColor = Color.getColor(altColorName);
            assertEquals(colorName, rgb, altColor.getRed());
            assertEquals(colorName, rgb, altColor.getGreen());
            assertEquals(colorName, rgb, altColor.getBlue());
        }
    }

    public void testNewColors() {
        // Hex strings are given directly; getColor must parse each into components, e.g. #ffffab
        // gives 255,255,171 because ab is 171.
        String[][] sampleColors = {
                {"#00003f", "0", "0", "63"},
                {"#00ffff", "0", "255", "255"},
                {"#ffffab", "255", "255", "171"}
        };

        for (int i = 0; i < sampleColors.length; i++) {
            String colorName = sampleColors[i][0];
            int r = Integer.parseInt(sampleColors[i][1]);
            int g = Integer.parseInt(sampleColors[i][2]);
            int b = Integer.parseInt(sampleColors[i][3]);

            Color color = Color.getColor(colorName);
            assertNotNull(colorName, color);
            assertEquals(colorName, r, color.getRed());
            assertEquals(colorName, g, color.getGreen());
            assertEquals(colorName, b, color.getBlue());

            // check case independence
            Color color2 = Color.getColor(colorName.toLowerCase());
            // This passes only if getColor returns the instance from the first lookup for the same
            // hex value, whatever its letter case.
            assertTrue(colorName, color == color2);

            color2 = Color.getColor(colorName.toUpperCase());
            assertTrue(colorName, color == color2);
        }
    }

    public void testHiddenAlternates() {
        // Rows come in groups sharing a name but differing in RGB: looking up any of the hex
        // values must report that name while keeping the looked-up components. Green's pair
        // appears twice and Navy has a single row; entries written as 000 parse to 0.
        String[][] hidden = new String[][]{
                {"Aquamarine", "41", "171", "151"}, // #29ab97
                {"Aquamarine", "127", "255", "212"}, // #7fffd4
                {"BlueViolet", "114", "33", "188"}, // #7221bc
                {"BlueViolet", "138", "43", "226"}, // #8a2be2
                {"Brown", "103", "67", "0"}, // #674300
                {"Brown", "128", "42", "42"}, // #802a2a
                {"Coral", "248", "137", "117"}, // #f88975
                {"Coral", "255", "127", "80"}, // #ff7f50
                {"Firebrick", "136", "18", "13"}, // #88120d
                {"Firebrick", "178", "34", "34"}, // #b22222
                {"ForestGreen", "85", "192", "52"}, // #55c034
                {"ForestGreen", "34", "139", "34"}, // #228b22
                {"Gold", "254", "197", "68"}, // #fec544
                {"Gold", "255", "215", "0"}, // #ffd700
                {"Gray", "174", "174", "174"}, // #aeaeae
                {"Gray", "128", "128", "128"}, // #808080
                {"Green", "0", "255", "0"}, // #00ff00
                {"Green", "0", "128", "0"}, // #008000
                {"Green", "0", "255", "0"}, // #00ff00
                {"Green", "0", "128", "0"}, // #008000
                {"IndianRed", "101", "46", "46"}, // #652e2e
                {"IndianRed", "176", "23", "31"}, // #b0171f
                {"Khaki", "189", "167", "107"}, // #bda76b
                {"Khaki", "240", "230", "140"}, // #f0e68c
                {"LimeGreen", "46", "155", "28"}, // #2e9b1c
                {"LimeGreen", "50", "205", "50"}, // #32cd32
                {"Magenta", "255", "0", "211"}, // #ff00d3
                {"Magenta", "255", "0", "255"}, // #ff00ff
                {"Maroon", "103", "7", "72"}, // #670748
                {"Maroon", "176", "48", "96"}, // #b03060
                {"Maroon", "128", "000", "000"}, // #800000
                {"MidnightBlue", "12", "62", "99"}, // #0c3e63
                {"MidnightBlue", "25", "25", "112"}, // #191970
                {"Navy", "0", "0", "128"}, // #000080
                {"Olive", "59", "94", "43"}, // #3b5e2b
                {"Olive", "128", "128", "0"}, // #808000
                {"Orange", "255", "138", "0"}, // #ff8a00
                {"Orange", "255", "128", "0"}, // #ff8000
                {"OrangeRed", "226", "65", "42"}, // #e2412a
                {"OrangeRed", "255", "69", "0"}, // #ff4500
                {"Orchid", "218", "107", "212"}, // #da6bd4
                {"Orchid", "218", "112", "214"}, // #da70d6
                {"Pink", "255", "174", "185"}, // #ffaeb9
                {"Pink", "255", "192", "203"}, // #ffc0cb
                {"Plum", "76", "46", "87"}, // #4c2e57
                {"Plum", "221", "160", "221"}, // #dda0dd
                {"Purple", "160", "32", "240"}, // #a020f0
                {"Purple", "128", "000", "128"}, // #800080
                {"Salmon", "248", "109", "104"}, // #f86d68
                {"Salmon", "250", "128", "114"}, // #fa8072
                {"SandyBrown", "178", "143", "86"}, // #b28f56
                {"SandyBrown", "244", "164", "96"}, // #f4a460
                {"SeaGreen", "43", "167", "112"}, // #2ba770
                {"SeaGreen", "46", "139", "87"}, // #2e8b57
                {"Sienna", "142", "107", "35"}, // #8e6b23
                {"Sienna", "160", "82", "45"}, // #a0522d
                {"SkyBlue", "0", "138", "255"}, // #008aff
                {"SkyBlue", "135", "206", "235"}, // #87ceeb
                {"SlateBlue", "117", "134", "190"}, // #7586be
                {"SlateBlue", "106", "90", "205"}, // #6a5acd
                {"SteelBlue", "55", "121", "153"}, // #377999
                {"SteelBlue", "70", "130", "180"}, // #4682b4
                {"Tan", "176", "155", "125"}, // #b09b7d
                {"Tan", "210", "180", "140"}, // #d2b48c
                {"Thistle", "146", "62", "112"}, // #923e70
                {"Thistle", "216", "191", "216"}, // #d8bfd8
                {"Turquoise", "72", "209", "204"}, // #48d1cc
                {"Turquoise", "64", "224", "208"}, // #40e0d0
                {"Violet", "148", "0", "211"}, // #9400d3
                {"Violet", "143", "94", "153"}, // #8f5e99
                {"VioletRed", "255", "0", "148"}, // #ff0094
                {"VioletRed", "208", "32", "144"}, // #d02090
                {"Wheat", "229", "199", "117"}, // #e5c775
                {"Wheat", "245", "222", "179"}, // #f5deb3
                {"YellowGreen", "75", "211", "0"}, // #4bd300
                {"YellowGreen", "154", "205", "50"}, // #9acd32
        };
        
        for (int i = 0; i < hidden.length; i++) {
            String colorName = hidden[i][0];
            int r = Integer.parseInt(hidden[i][1]);
            int g = Integer.parseInt(hidden[i][2]);
            int b = Integer.parseInt(hidden[i][3]);
            String colorValue = "#" + toHexString(r, 2)
            + toHexString(g, 2) + toHexString(b, 2);
            
            // The lookup is by hex value only, so the name assertion is what shows that each value
            // resolves to the listed name.
            Color color = Color.getColor(colorValue);
            String desc = colorName + "/" + colorValue;
            assertEquals(desc, colorName, color.getColorName());
            assertEquals(desc, r, color.getRed());
            assertEquals(desc, g, color.getGreen());
            assertEquals(desc, b, color.getBlue());
        }
    }

    /**
     * Left-pads Integer.toHexString output with zeros up to width, e.g. 15 becomes f and then 0f;
     * a string already at or beyond width is returned unchanged, and the letters stay lowercase.
     */
    private String toHexString(int x, int width) {
        String v = Integer.toHexString(x);

        while (v.length() < width) {
            v = "0" + v;
        }

        return v;
    }
}
