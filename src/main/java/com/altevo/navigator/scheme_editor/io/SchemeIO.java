package com.altevo.navigator.scheme_editor.io;

import com.altevo.navigator.scheme_editor.PatternActivity;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.shapes.Pattern;
import com.altevo.navigator.scheme_editor.shapes.PatternUnpacked;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the style files (default_album.style, album.style, navigator.mtheme): UTF-8
 * text, one record a line, '#' starts a comment.
 * <pre>
 * pattern NAME Raster|Vector|Core [DATA]     Raster DATA "WxH:0110..", Vector DATA "4,2"
 * category NAME...                           a group of models
 * model NAME...                              an editable object of the last category
 * info Normal|FromTo|Closed|ToFrom KEY...    its drawer keys, high to low detail
 * scheme ID NAME...                          a colour scheme
 * drawer KEY Area|Line|Text|Icon|Mark|Effect|OverAll k=v...   a drawer of the last scheme
 * </pre>
 */
public class SchemeIO
{
	/** Patterns read so far, by name. */
	public static final HashMap<String, Pattern> patterns = new HashMap<>();

	/** The named pattern, or null when no style file defines it. */
	public static Pattern loadPattern(String name)
	{
		if (name == null)
			return null;
		synchronized (patterns)
		{
			return patterns.get(name);
		}
	}

	/** What a style file holds. */
	public static class Album
	{
		public final List<Category> categories = new ArrayList<>();
		public final List<Scheme> schemes = new ArrayList<>();
	}

	public static Album read(InputStream in) throws IOException
	{
		Album album = new Album();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Category category = null;
		Category.Model model = null;
		Scheme scheme = null;
		String line;
		int n = 0;
		while ((line = r.readLine()) != null)
		{
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			try
			{
				switch (f[0])
				{
					case "pattern":
					{
						Pattern.PatternType type = Pattern.PatternType.valueOf(f[2]);
						Pattern p = Pattern.parse(f[1], type, f.length > 3 ? f[3] : null);
						synchronized (patterns)
						{
							patterns.put(p.name, p);
						}
						PatternActivity.addPattern(new PatternUnpacked(p.name, type));
						break;
					}
					case "category":
						category = new Category(rest(line, 1));
						album.categories.add(category);
						break;
					case "model":
						model = new Category.Model(rest(line, 1));
						category.models.add(model);
						break;
					case "info":
					{
						Category.DrawerInfo.Face[] faces = new Category.DrawerInfo.Face[f.length - 2];
						for (int i = 2; i < f.length; i++)
							faces[i - 2] = new Category.DrawerInfo.Face(f[i]);
						Category.DrawerInfo[] infos = new Category.DrawerInfo[model.drawerInfos.length + 1];
						System.arraycopy(model.drawerInfos, 0, infos, 0, model.drawerInfos.length);
						infos[infos.length - 1] = new Category.DrawerInfo(Category.DrawerInfo.Purpose.valueOf(f[1]), faces);
						model.drawerInfos = infos;
						break;
					}
					case "scheme":
						scheme = new Scheme(f[1], rest(line, 2));
						album.schemes.add(scheme);
						break;
					case "drawer":
					{
						Drawer d = Drawer.create(Drawer.Type.valueOf(f[2]));
						for (int i = 3; i < f.length; i++)
						{
							int eq = f[i].indexOf('=');
							d.setValue(f[i].substring(0, eq), f[i].substring(eq + 1));
						}
						scheme.drawers.put(f[1], d);
						break;
					}
					default:
						throw new IOException("unknown record");
				}
			}
			catch (RuntimeException e)
			{
				throw new IOException("style file line " + n + ": " + line, e);
			}
		}
		return album;
	}

	/** The words of a line from the given one on. */
	static String rest(String line, int word)
	{
		String[] f = line.split("\\s+", word + 1);
		return f.length > word ? f[word] : "";
	}

	public static void writeSchemes(Writer w, Scheme[] schemes) throws IOException
	{
		for (Scheme s : schemes)
		{
			w.write("scheme " + s.id + " " + s.name + "\n");
			for (Map.Entry<String, Drawer> e : s.drawers.entrySet())
			{
				Drawer d = e.getValue();
				StringBuilder sb = new StringBuilder("drawer ").append(e.getKey()).append(' ').append(d.type.name());
				for (Map.Entry<String, String> v : d.getValues().entrySet())
					sb.append(' ').append(v.getKey()).append('=').append(v.getValue());
				w.write(sb.append('\n').toString());
			}
		}
	}

	/**
	 * Writes a theme file for sharing: the patterns and categories of the base style (its scheme
	 * records are left out) followed by the given schemes.
	 */
	public static void exportSchemes(String path, Scheme[] schemes, InputStream style) throws IOException
	{
		try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
			 BufferedReader r = new BufferedReader(new InputStreamReader(style, StandardCharsets.UTF_8)))
		{
			w.write("# navigator colour theme\n");
			String line;
			while ((line = r.readLine()) != null)
			{
				String t = line.trim();
				if (t.startsWith("scheme ") || t.startsWith("drawer "))
					continue;
				w.write(line + "\n");
			}
			writeSchemes(w, schemes);
		}
	}
}
