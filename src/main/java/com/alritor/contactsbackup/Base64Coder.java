package com.alritor.contactsbackup;

import java.io.IOException;

/**
 *
 * MIME Base64 encoder and decoder. Encoder supports line wrapping (RFC2045).
 * Also provides an optimized decoding method that works in-place on the
 * StringBuffer containing the text to be decoded.
 *
 */
public class Base64Coder
{

	/**
	 * Maps a 6-bit value (0-63) to its Base64 alphabet character.
	 */
	private static char[] map1 = new char[64];

	static
	{
		int i=0;
		for (char c='A'; c<='Z'; c++) map1[i++] = c;
		for (char c='a'; c<='z'; c++) map1[i++] = c;
		for (char c='0'; c<='9'; c++) map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	/**
	 * Reverse lookup for ASCII characters; -1 marks characters outside the alphabet.
	 */
	private static byte[] map2 = new byte[128];

	static
	{
		for (int i=0; i<map2.length; i++) map2[i] = -1;
		for (int i=0; i<64; i++) map2[map1[i]] = (byte)i;
	}

	/**
	 * Encodes a byte array into Base64 format, padded with '='.
	 * @param out Appendable where the result is to be written
	 * @param in A byte array containing the data to encode
	 * @param lineLen line length for the result; must be greater than 0
	 * @param lineSeparator the line separator string
	 */
	public static void mimeEncode(Appendable out, byte[] in, int lineLen, String lineSeparator) throws IOException
	{
		int pos = 0;
		int bits = 0;
		int val = 0;
		for (byte b : in)
		{
			// Packs input bytes into a 24-bit group; each full group of 3 bytes becomes 4
			// characters.
			val <<= 8;
			val |= (0xFF & b);
			bits += 8;

			if (bits == 24)
			{
				for (int i = 0; i < 4; i++)
				{
					out.append(map1[0x3F & (val >>> 18)]);
					val <<= 6;

			        // pos counts characters across the whole call, so line breaks fall every
			        // lineLen characters and not per group.
			        if (++pos % lineLen == 0)
			        	out.append(lineSeparator);
				}
				bits = 0;
				val = 0;
			}
		}

		// For one leftover byte (bits 8), pad is 2; for two bytes (bits 16), pad is 1; for none,
		// pad is 0.
		int pad = (3 - bits / 8) % 3;

		// align the remaining bytes with the top of the 24-bit group
		val <<= 24 - bits;

		// 8 leftover bits produce 2 characters (bits goes 8, 2, -4), and 16 produce 3.
		while (bits > 0)
		{
			out.append(map1[0x3F & (val >>> 18)]);
			val <<= 6;
			bits -= 6;

	        if (++pos % lineLen == 0)
	        	out.append(lineSeparator);
		}

		while (pad-- > 0)
			out.append('=');
	}

	/**
	 * Decodes the string in inout in Base64 format.
	 * Whitespace and other characters not allowed in Base64 are ignored;
	 * the '=' sign is treated as padding.
	 * Note that the result will always be the same size or shorter as the
	 * input. Thus it is possible to decode in place: <code>decodeInPlace(inout)</code>.
	 * @param inout A StringBuffer containing a Base64 encoded string.
	 * @return the length of the decoded data now held in <code>inout</code>
	 */
	public static int decodeInPlace(StringBuffer inout)
	{
		int iLen = inout.length();
		int opos = 0;
		int val = 0;
		int pads = 0;
		int bits = 0;
		for (int ip=0; ip<iLen; ip++)
		{
			char c = inout.charAt(ip);
			switch (c)
			{
			// Falls through as 'A' (value 0) to complete the group; each pad then removes 8 bits
			// from the output.
			case '=':
				pads++;
				c = 'A';
			default:
				// Keeps map2 from being indexed past its 128 entries.
				if (c > 127) break;
				int b = map2[c];
				if (b < 0) break;

				val <<= 6;
				val |= b & 0xFF;
				bits += 6;

				if (bits == 24)
				{
					bits -= pads * 8;
					pads = 0;
					while (bits > 0)
					{
						// Output trails input (3 chars written per 4 read), so writing in place
						// never overwrites unread input.
						inout.setCharAt(opos++, (char) (0xFF & (val >>> 16)));
						val <<= 8;
						bits -= 8;
					}
					val = 0;
				}
			// Whitespace is skipped; decoded characters also fall through here without further
			// effect.
			case '\t':
			case '\n':
			case '\r':
			case ' ':
			}
		}

		inout.setLength(opos);
		return opos;
	}

}
