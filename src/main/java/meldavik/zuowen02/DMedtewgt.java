/*
 * Fetches a page as one UTF-8 string and returns the first capture group of the first regex match,
 * throwing IOException when nothing matches.
 */
package meldavik.zuowen02;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMedtewgt
{
	// 读取博客页面 (UTF-8), 返回正则第一组; 系统属性 blog.url 可指向别的地址
	public static String getBlogNetDate(String url, String regex) throws IOException
	{
		String address = System.getProperty("blog.url", url);
		InputStream in = new URL(address).openStream();
		try
		{
			// The \A delimiter makes Scanner return the whole stream as a single token; an empty
			// page makes next() throw NoSuchElementException instead.
			Matcher m = Pattern.compile(regex).matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			if (!m.find())
			{
				throw new IOException("no config in " + address);
			}
			return m.group(1);
		}
		finally
		{
			// Closing in finally also releases the stream when no match is found.
			in.close();
		}
	}
}
