/*
 * Reads the bundled settings XML with a SAX parser and pushes what it finds into the shared
 * Constants instance, which it reaches through Constants.getInstance on every callback.
 * startElement clears the text buffer and collects font attributes, characters appends element
 * text, and endElement records that text in the settings map and then, by element name, sets a
 * flag, number or colour, or appends icon pairs to the static toolbar lists and raises their
 * counts. Some branches read flags set by earlier elements, so the element order in the XML
 * changes the result. The guard flags live on the parser object, and getInstance makes one parser
 * per load.
 */
package com.SolleNor.Parse_F;

import android.content.Context;
import android.util.Pair;

import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Model_F.Constants;
import com.SolleNor.Model_F.Font;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

import java.io.InputStream;

public class SettingsParser extends DefaultHandler {
    /**
     * Text of the element being read; it is reset at every start tag, so for an element with
     * children it holds only the text that follows the last child's start tag.
     */
    StringBuffer currentValue = null;
    Context context;
    /**
     * isAspectIn and isTrashAlreadyHere keep the aspect icon and the trash icons to at most one
     * addition each during a parse.
     */
    boolean isFigureOK = false, isAspectIn = false, isTrashAlreadyHere = false;
    public float currentX;
    public Pair<Float, Float> currentDot;

    public SettingsParser(Context context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        currentValue = new StringBuffer();

        int attributeCount = attributes.getLength();

        if (!localName.equals("figures")) {
            // A font element adds one Font per file attribute, named with whatever name attribute
            // came before it in attribute order; if file comes first the name is empty.
            if (localName.equals("font")) {
                String fontName = "";
                String fontPath = "";
                for (int i = 0; i < attributeCount; i++) {
                    String attName = attributes.getQName(i);
                    if (attName.equals("name")) fontName = attributes.getValue(i);
                    else if (attName.equals("file")) {
                        fontPath = attributes.getValue(i);
                        Font f = new Font(fontName, fontPath);
                        Constants.getInstance(context).getFonts().add(f);
                    }
                }
            }
        }

    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Every element, including those with no branch below, is stored as raw text under its
        // name before any specific handling.
        Constants.getInstance(context).putValue(localName, currentValue.toString());
        // Flags compare the text to YES exactly, case-sensitive and untrimmed, so yes or a padded
        // YES counts as off. This branch also matches the element name case-sensitively, unlike
        // the branches below.
        if (localName.equals("background")) {
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).formatCount++;
                // Each pair holds the drawable id looked up by name and a LogoPremium key that
                // fixes the icon's place once the list is sorted; getIdentifier gives 0 when no
                // drawable has that name.
                Constants.formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_bgd", "drawable", context.getPackageName()), LogoPremium.BACKGROUND));
            }
            Constants.getInstance(context).setBackground(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("frame")) {
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).formatCount++;
                Constants.formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_frame", "drawable", context.getPackageName()), LogoPremium.FRAME));

            }
            Constants.getInstance(context).setFrame(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("photo")) {
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).mainCount++;
                Constants.mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_photo", "drawable", context.getPackageName()), LogoPremium.PHOTO));
            }
            Constants.getInstance(context).setPhoto(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("stickers")) {
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).mainCount++;
                Constants.mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_sticker", "drawable", context.getPackageName()), LogoPremium.STICKERS));
            }
            Constants.getInstance(context).setStickers(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("text")) {
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).mainCount++;
                Constants.mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_text", "drawable", context.getPackageName()), LogoPremium.TEXT));
            }
            Constants.getInstance(context).setText(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("draw")) {
            // One main-toolbar icon and six draw-toolbar icons are added here, but only mainCount
            // goes up.
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).mainCount++;
                Constants.mainResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()), LogoPremium.DRAW));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()), LogoPremium.BRUSH));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_pick_color", "drawable", context.getPackageName()), LogoPremium.DRAW_COLOR));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_eraser", "drawable", context.getPackageName()), LogoPremium.ERASE));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()), LogoPremium.UNDO));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()), LogoPremium.REDO));
                Constants.drawResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()), LogoPremium.CLEAR));

            }
            Constants.getInstance(context).setDraw(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("singlePhoto")) {
            // photoCount rises by 3 when the text is not YES (add, trash, filter) and by 1 when it
            // is (filter only); in a first singlePhoto element the sticker list gets add, edit and
            // trash either way.
            try {
                Constants.getInstance(context).setSinglePhoto(currentValue.toString().equals("YES"));
                if (!currentValue.toString().equals("YES")) {
                    Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()), LogoPremium.ADD));
                    Constants.getInstance(context).photoCount++;
                    // isTrashAlreadyHere keeps the trash icon to one entry per list per parse. When
                    // it is set here, stickers gets its trash here and the check further down is
                    // skipped.
                    if (!isTrashAlreadyHere) {
                        Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()), LogoPremium.TRASH));
                        Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()), LogoPremium.TRASH));
                        Constants.getInstance(context).photoCount++;
                        isTrashAlreadyHere = true;
                    }
                }
                // The filter icon is added whatever the flag's value.
                Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_filter", "drawable", context.getPackageName()), LogoPremium.FILTER));
                Constants.getInstance(context).photoCount++;

                Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()), LogoPremium.ADD));
                Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_edit", "drawable", context.getPackageName()), LogoPremium.EDIT));
                if (!isTrashAlreadyHere) {
                    Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()), LogoPremium.TRASH));
                    isTrashAlreadyHere = true;
                }

            } catch (NumberFormatException e) {
                Constants.getInstance(context).setSinglePhoto(true);
            }
        } else if (localName.equalsIgnoreCase("flip")) {
            // Flip adds the same two icons to both the photo and sticker lists, and photoCount
            // rises by two.
            if (currentValue.toString().equals("YES")) {
                Constants.getInstance(context).photoCount += 2;
                Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()), LogoPremium.FLIPX));
                Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()), LogoPremium.FLIPY));
                Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()), LogoPremium.FLIPX));
                Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()), LogoPremium.FLIPY));
            }
            Constants.getInstance(context).setFlip(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("duplicate")) {
            if (currentValue.toString().equals("YES")) {
                // This reads singlePhoto as already parsed, so singlePhoto must close before
                // duplicate; otherwise it is still false here and the photo list also gets a
                // duplicate icon. The sticker list gets one in either case.
                if (!Constants.getInstance(context).isSinglePhoto()) {
                    Constants.getInstance(context).photoCount++;
                    Constants.photoResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()), LogoPremium.DUPLICATE));
                }
                Constants.stickersResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()), LogoPremium.DUPLICATE));
            }
            Constants.getInstance(context).setDuplicate(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("collage")) {
            // The collage element drives the freeEdit flag, while collageNEW further down drives
            // the collage flag.
            Constants.getInstance(context).setFreeEdit(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("blender")) {
            Constants.getInstance(context).setBlender(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("mirror")) {
            Constants.getInstance(context).setMirror(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("pip")) {
            Constants.getInstance(context).setPip(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("faceSwap")) {
            Constants.getInstance(context).setFaceSwap(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("splash")) {
            Constants.getInstance(context).setSplash(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("collageNEW")) {
            Constants.getInstance(context).setCollage(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("backgroundEraser")) {
            Constants.getInstance(context).setBackgroundEraser(currentValue.toString().equals("YES"));
        } else if (localName.equalsIgnoreCase("lockedFrames")) {
            try {
                Constants.getInstance(context).setLockedFrames(Integer.parseInt(currentValue.toString()));
            } catch (NumberFormatException e) {
                Constants.getInstance(context).setLockedFrames(1);
            }
        } else if (localName.equalsIgnoreCase("lockedFramesResizable")) {
            try {
                Constants.getInstance(context).setLockedFramesResizable(Integer.parseInt(currentValue.toString()));
            } catch (NumberFormatException e) {
                Constants.getInstance(context).setLockedFramesResizable(1);
            }
        } else if (localName.equalsIgnoreCase("lockedPaterns")) {
            try {
                Constants.getInstance(context).setLockedPatterns(Integer.parseInt(currentValue.toString()));
            } catch (NumberFormatException e) {
                Constants.getInstance(context).setLockedPatterns(1);
            }
        } else if (localName.equalsIgnoreCase("lockedStickers")) {
            try {
                Constants.getInstance(context).setLockedStickers(Integer.parseInt(currentValue.toString()));
            } catch (NumberFormatException e) {
                Constants.getInstance(context).setLockedStickers(1);
            }
        } else if (localName.equalsIgnoreCase("dailyUnlock")) {
            try {
                Constants.getInstance(context).setDialyUnlock(Integer.parseInt(currentValue.toString()));
            } catch (NumberFormatException e) {
                Constants.getInstance(context).setDialyUnlock(1);
            }
        } else if (localName.equalsIgnoreCase("selectedFontColor")) {
            // Stored as raw untrimmed text, just like the static colours further down.
            Constants.getInstance(context).setSelectedFontColor(currentValue.toString());
        } else if (localName.equalsIgnoreCase("aspect")) {
            Constants.getInstance(context).getAspects().add(currentValue.toString());
            if (!isAspectIn) {
                if (Constants.getInstance(context).getAspects().size() >= 2) {
                    Constants.formatResIDs.add(new Pair<>(context.getResources().getIdentifier("icon_aspect_1_1", "drawable", context.getPackageName()), LogoPremium.ASPECT));
                    isAspectIn = true;
                    Constants.getInstance(context).formatCount++;
                }
            }
        } else if (localName.equalsIgnoreCase("color")) {
            // Colours are kept in XML order, duplicates included.
            Constants.getInstance(context).getColors().add(currentValue.toString());
        } else if (localName.equalsIgnoreCase("settings")) {
            // Reached only when a settings end tag is read, which comes after all of its children
            // have been handled.
            Constants.parseSuccess = true;
        } else if (localName.equalsIgnoreCase("fontSelectionSelectedBackgroundColor")) {
            // These colour strings go straight into the static fields of Constants as untrimmed
            // text.
            Constants.fontSelectionSelectedBackgroundColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("fontSelectionSelectedColor")) {
            Constants.fontSelectionSelectedColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("fontSelectionNotSelectedColor")) {
            Constants.fontSelectionNotSelectedColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("defaultBackgroundColor")) {
            Constants.defaultBackgroundColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("defaultDrawingColor")) {
            Constants.defaultDrawingColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("defaultFontColor")) {
            Constants.defaultFontColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("defaultFontStrokeColor")) {
            Constants.defaultFontStrokeColor = currentValue.toString();
        } else if (localName.equalsIgnoreCase("pipLivePreviewEffectsBgd")) {
            Constants.pipLivePreviewEffectsBgd = currentValue.toString();
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may split one text run over several calls, so the pieces are appended rather than
        // assigned.
        currentValue.append(ch, start, length);
    }

    /**
     * Parses the asset file through a ParserAdapter that wraps the factory's SAX1 parser, so this
     * handler receives start, end and text events; the stream is closed by try-with-resources, and
     * any parse or IO exception passes to the caller, getInstance.
     */
    public void loadSettings() throws Exception {
        String FILENAME = "photoStudioSettings.xml";
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
        try (InputStream in = context.getResources().getAssets().open(FILENAME)) {
            InputSource inputXml = new InputSource(in);
            // Sets UTF-8 decoding on the stream rather than leaving the encoding to be detected
            // from the document.
            inputXml.setEncoding("UTF-8");
            pa.parse(inputXml);
        }
    }
}
