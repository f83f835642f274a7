/*
 * In-memory message whose data grows at its end on each write and is read from a cursor, which
 * copyTo resets to zero for the copy.
 */
package com.ibm.mq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQMessage: the descriptor fields that 006_client sets, string
 * properties, and a data buffer written at its end and read from a cursor. Strings are written in
 * the message's characterSet: GBK for CCSID 1381 or 1386, else UTF-8 (CCSID 1208).
 */
public class MQMessage {

    public byte[] messageId = new byte[24];

    public byte[] correlationId = new byte[24];

    public int messageType;

    public int persistence;

    public int priority;

    /**
     * Starts at 0 in this stub, unlike IBM MQ, where a new message's expiry is unlimited (-1).
     */
    public int expiry;

    public int encoding;

    public int characterSet;

    public String format;

    public String replyToQueueName;

    public String replyToQueueManagerName;

    public int messageFlags;

    private Map<String, String> properties = new HashMap<>();

    private byte[] data = new byte[0];

    private int cursor;

    public void setStringProperty(String name, String value) throws MQException {
        properties.put(name, value);
    }

    public String getStringProperty(String name) throws MQException {
        return properties.get(name);
    }

    public void write(byte[] bytes) throws IOException {
        int length = data.length;
        data = Arrays.copyOf(data, length + bytes.length);
        System.arraycopy(bytes, 0, data, length, bytes.length);
    }

    public void writeString(String text) throws IOException {
        write(text.getBytes(charset()));
    }

    public void writeUTF(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeUTF(text);
        write(out.toByteArray());
    }

    public void writeObject(Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        }
        write(out.toByteArray());
    }

    public void readFully(byte[] bytes) throws IOException {
        if (bytes.length > getDataLength()) {
            throw new EOFException();
        }
        System.arraycopy(data, cursor, bytes, 0, bytes.length);
        cursor += bytes.length;
    }

    public String readStringOfByteLength(int length) throws IOException {
        byte[] bytes = new byte[length];
        readFully(bytes);
        return new String(bytes, charset());
    }

    public String readUTF() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, cursor, getDataLength()));
        String text = in.readUTF();
        cursor = data.length - in.available();
        return text;
    }

    public Object readObject() throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data, cursor, getDataLength());
        Object object = new ObjectInputStream(in).readObject();
        cursor = data.length - in.available();
        return object;
    }

    public void seek(int position) throws EOFException {
        if (position > data.length) {
            throw new EOFException();
        }
        cursor = position;
    }

    public int getMessageLength() {
        return data.length;
    }

    public int getDataLength() {
        return data.length - cursor;
    }

    public void clearMessage() throws IOException {
        data = new byte[0];
        cursor = 0;
    }

    /** Copies descriptor, properties and data to target, whose cursor goes back to the start. */
    void copyTo(MQMessage target) {
        target.messageId = messageId.clone();
        target.correlationId = correlationId.clone();
        target.messageType = messageType;
        target.persistence = persistence;
        target.priority = priority;
        target.expiry = expiry;
        target.encoding = encoding;
        target.characterSet = characterSet;
        target.format = format;
        target.replyToQueueName = replyToQueueName;
        target.replyToQueueManagerName = replyToQueueManagerName;
        target.messageFlags = messageFlags;
        target.properties = new HashMap<>(properties);
        target.data = data.clone();
        target.cursor = 0;
    }

    private Charset charset() {
        // This stub knows only GBK and UTF-8, unlike IBM MQ, which maps any supported CCSID to its
        // own charset.
        return characterSet == 1381 || characterSet == 1386 ? Charset.forName("GBK") : StandardCharsets.UTF_8;
    }
}
