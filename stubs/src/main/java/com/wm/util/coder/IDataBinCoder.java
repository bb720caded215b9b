/*
 * Stand-in for the server's IDataBinCoder: a binary coding of an IData, here Java's object
 * streams. Node properties are stored as the Base64 text of this coding.
 */
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IDataBinCoder {

	public void encode(OutputStream out, IData data) throws IOException {
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(data);
		objects.flush();
	}

	public IData decode(InputStream in) throws IOException, ClassNotFoundException {
		return (IData) new ObjectInputStream(in).readObject();
	}
}
