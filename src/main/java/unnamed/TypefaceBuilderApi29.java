/*
 * Builds Typefaces with the Font and FontFamily builders from three sources: font-family resource
 * entries, font-provider results opened as file descriptors, and a single resource id. In the two
 * family paths, each file that loads becomes one font in the family and files that fail to load
 * are skipped. The requested style bits then set the family's style. If no file loads, or any
 * other exception occurs, the result is null. Choosing a best font and creating from a stream are
 * not supported here; both always throw.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceBuilderApi29 extends TypefaceBuilder
{
	@Override
	public FontsProvider.FontInfo findBestFont(FontsProvider.FontInfo[] fonts, int style)
	{
		throw new RuntimeException("Do not use this function in API 29 or later.");
	}

	@Override
	public Typeface createFromFontInfo(Context context, FontResourcesParser.FontFamilyEntry familyEntry, Resources resources, int style)
	{
		Typeface result = null;
		try
		{
			FontFamily.Builder familyBuilder = null;
			for (FontResourcesParser.FontFileEntry fileEntry: familyEntry.getEntries())
			{
				try
				{
					// Each entry's own weight, italic flag, collection index and variation
					// settings are copied onto its font, so every family member keeps its own
					// style.
					Font font = new Font.Builder(resources, fileEntry.getResourceId()).setWeight(fileEntry.getWeight()).setSlant(fileEntry.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(fileEntry.getTtcIndex()).setFontVariationSettings(fileEntry.getVariationSettings()).build();
					// FontFamily.Builder needs a font when it is constructed, so the first font
					// that loads seeds it and later fonts are added.
					if (familyBuilder == null)
					{
						familyBuilder = new FontFamily.Builder(font);
					}
					else
					{
						familyBuilder.addFont(font);
					}
				}
				catch (IOException e)
				{
					continue; // Font load error. Skip this file.
				}
			}

			// Null here means not a single entry loaded.
			if (familyBuilder == null)
			{
				return null;
			}
			// Style bits map to a FontStyle: BOLD|ITALIC (3) gives weight 700 italic, and 0 gives
			// weight 400 upright.
			int slant = (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT;
			int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;

			FontStyle fontStyle = new FontStyle(weight, slant);
			// The built family is the only entry in a custom fallback chain. An exception anywhere
			// in the try, such as addFont rejecting a second font with the same style, lands in
			// the catch below and leaves the result null.
			result = new Typeface.CustomFallbackBuilder(familyBuilder.build()).setStyle(fontStyle).build();
		}
		catch (Exception e)
		{
			// Font is not loaded. Returns null.
		}

		return result;
	}

	@Override
	public Typeface createFromFontInfoArray(Context context, CancellationSignal cancellationSignal, FontsProvider.FontInfo[] fontInfos, int style)
	{
		ContentResolver resolver = context.getContentResolver();

		Typeface result = null;
		try
		{
			FontFamily.Builder familyBuilder = null;
			for (FontsProvider.FontInfo fontInfo: fontInfos)
			{
				try
				{
					// The open respects the cancellation signal. A null descriptor skips this
					// font, just like an IOException does.
					ParcelFileDescriptor pfd = resolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal);
					if (pfd == null)
					{
						if (pfd != null)
						{
							pfd.close();
						}
						continue; // Font load error. Skip this file.
					}
					try
					{
						Font font = new Font.Builder(pfd).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT).setTtcIndex(fontInfo.getTtcIndex()).build();
						if (familyBuilder == null)
						{
							familyBuilder = new FontFamily.Builder(font);
						}
						else
						{
							familyBuilder.addFont(font);
						}
					}
					finally
					{
						// The descriptor is closed whether or not the font builds.
						pfd.close();
					}
				}
				catch (IOException e)
				{
					continue; // Font load error. Skip this file.
				}
			}

			if (familyBuilder == null)
			{
				return null;
			}
			int slant = (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT;
			// This is the same mapping as in createFromFontInfo: style 2 (ITALIC) gives weight 400
			// italic.
			int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
			FontStyle fontStyle = new FontStyle(weight, slant);

			return new Typeface.CustomFallbackBuilder(familyBuilder.build()).setStyle(fontStyle).build();
		}
		catch (Exception e)
		{
			// Font is not loaded. Returns null.
		}
		return result;
	}

	@Override
	public Typeface createFromStream(Context context, InputStream is)
	{
		throw new RuntimeException("Do not use this function in API 29 or later.");
	}

	/**
	 * Create Typeface from a font resource, or return null if it can't be loaded.
	 *
	 * @param context the application context.
	 * @param resources provides resources.
	 * @param id identify the requested file.
	 * @param path path of the file.
	 * @param style typeface style.
	 */
	@Override
	public Typeface createFromResource(Context context, Resources resources, int id, String path, int style)
	{
		Typeface result = null;
		try
		{
			// Unlike the family paths, the style argument is ignored here and the style the Font
			// itself reports is used.
			Font font = new Font.Builder(resources, id).build();
			FontFamily family = new FontFamily.Builder(font).build();
			result = new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
		}
		catch (Exception e)
		{
			// Font is not loaded. Returns null.
		}

		return result;
	}
}
