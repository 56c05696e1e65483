/*
 * Round-trips HsCommMessage bodies through HsSdkMessage frames and NetworkConnection.readMessage.
 * Header fields, records, nested sequences, error number and error text must survive in both
 * directions, and a reply must match its request by the message key. The factory helper builds an
 * HSMessageFoctory whose templates are parsed from given text, or left null. frame wraps a message
 * in a header carrying the frame type, version 1 and the message's function id. Further tests
 * cover a body without a key, templates deciding the wire type of numbers, and rejection of
 * truncated bodies and oversized frame lengths.
 */
package com.wellebex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.net.NetworkConnection;
import com.wellebex.message.template.TemplateParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;

public class HsCommMessageTest {

    /** A factory whose templates come from the given text (none for null). */
    private static HSMessageFoctory factory(final String templates) {
        // loadTemplates is overridden to fill bizTemplates from the text. A parse IOException is
        // rethrown unchecked because the override declares no checked exception.
        return new HSMessageFoctory() {
            @Override
            public void loadTemplates() {
                try {
                    bizTemplates = templates == null ? null : TemplateParser.parse(new StringReader(templates));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static HsSdkMessage frame(HSMessageFoctory factory, HsCommMessage message, byte type) {
        HsSdkMessage sdkMessage = new HsSdkMessage(factory);
        HsProtoHeader header = new HsProtoHeader();
        // The region id field carries the frame type, such as HsSdkMessage.TYPE_MESSAGE.
        header.setRegionId(type);
        header.setVersion((short) 1);
        header.setFunctionId(message.getFunctionId());
        sdkMessage.setHeader(header);
        sdkMessage.attachMessage(message);
        return sdkMessage;
    }

    private static HsSdkMessage read(HSMessageFoctory factory, byte[] bytes) throws IOException {
        return NetworkConnection.readMessage(new DataInputStream(new ByteArrayInputStream(bytes)), factory);
    }

    @Test
    public void requestFramedAndReplyParsedMatchByKeyAndCarryFieldsAndErrors() throws IOException {
        HSMessageFoctory client = factory(null);
        HsCommMessage request = client.newMessage(3, 3001, 0);
        request.getHeader().setBytes(8, "tok-1".getBytes());
        request.getRecord().setInt(61, 2);
        HsCommSequenceItem codes = request.getRecord().addSequence(20030);
        codes.addRecord().setBytes(48, "m2509".getBytes());
        codes.addRecord().setBytes(48, "rb2510".getBytes());
        HsSdkMessage sent = frame(client, request, HsSdkMessage.TYPE_MESSAGE);

        // the server side reads the frame and answers under the same key
        HsSdkMessage received = read(null, sent.encode());
        HsCommMessage in = received.getCommMessage();
        // Equal ids show that the key written into the client's body was recovered from the frame.
        assertEquals(sent.getMsgId(), received.getMsgId());
        assertEquals(3001, received.getHeader().getFunctionId());
        assertEquals("tok-1", in.getHeader().getString(8));
        assertEquals(2, in.getRecord().getInt(61));
        HsCommSequenceItem inCodes = (HsCommSequenceItem) in.getRecord().getField(20030);
        assertEquals("rb2510", inCodes.getRecord(1).getString(48));

        HsCommMessage reply = new HsCommMessage(null);
        reply.setType(1);
        reply.setBizCode(3);
        reply.setModuleCode(3001);
        // The reply copies the request's key, so the client's decode maps it back to
        // sent.getMsgId().
        reply.getMessageHead().setKey(in.getMessageHead().getKey());
        reply.setErrorNo(-12);
        reply.setErrorInfo("未知合约");
        HsCommSequenceItem rows = reply.getRecord().addSequence(20030);
        HsCommRecord row = rows.addRecord();
        row.setLong(31, 3_051_000L);
        row.setLong(20110, 1_722_000_000_123L);
        row.addSequence(10068).addRecord().setInt(39, 15);
        HsSdkMessage answer = new HsSdkMessage(null);
        // The received header is reused, so the reply goes back under function id 3001.
        answer.setHeader(received.getHeader());
        answer.setBody(reply.toByteArray());

        HsSdkMessage back = read(client, answer.encode());
        HsCommMessage parsed = back.getCommMessage();
        assertEquals(sent.getMsgId(), back.getMsgId());
        assertEquals(1, parsed.getType());
        assertEquals(-12, parsed.getErrorNo());
        assertEquals("未知合约", parsed.getErrorInfo());
        HsCommRecord first = ((HsCommSequenceItem) parsed.getRecord().getField(20030)).getRecord(0);
        assertEquals(3_051_000L, first.getLong(31));
        // A long field read with getString gives its decimal text, here 1722000000123.
        assertEquals("1722000000123", first.getString(20110));
        assertEquals(15, ((HsCommSequenceItem) first.getField(10068)).getRecord(0).getInt(39));
        // A missing field gives the shared HsNoneItem.INSTANCE and a null string, not an
        // exception. Likewise, getRecord(1) on a one-row sequence gives null.
        assertSame(HsNoneItem.INSTANCE, first.getField(55));
        assertNull(first.getString(55));
        assertNull(((HsCommSequenceItem) parsed.getRecord().getField(20030)).getRecord(1));
    }

    @Test
    public void keyWithoutIdPrefixKeepsTheLocalSequenceAndNoErrorIsMinValue() throws IOException {
        // No key is set on this body, so the decoded key is null and the message id falls back to
        // the message's own sdkMessageId. An error number that was never set reads back as
        // Integer.MIN_VALUE.
        HsCommMessage push = new HsCommMessage(null);
        push.setType(4);
        push.setModuleCode(4001);
        HsSdkMessage sdk = new HsSdkMessage(null);
        HsProtoHeader header = new HsProtoHeader();
        header.setRegionId(HsSdkMessage.TYPE_MESSAGE);
        sdk.setHeader(header);
        sdk.setBody(push.toByteArray());

        HsSdkMessage received = read(null, sdk.encode());
        assertNull(received.getCommMessage().getMessageHead().getKey());
        assertEquals(Integer.MIN_VALUE, received.getCommMessage().getErrorNo());
        assertEquals(received.getCommMessage().sdkMessageId, received.getMsgId());
    }

    @Test
    public void templateDecidesTheWireTypeOfNumbers() {
        // Before the = the key names the message, as in newMessage(3, 4001, 0). After it, each
        // field id carries a type letter. The assertions below show that i gives int, l gives long
        // and s gives bytes, whatever setter filled the field.
        HSMessageFoctory client = factory("0:0:0=8s\n3:4001:0=61i,13l,20041s\n");
        HsCommMessage request = client.newMessage(3, 4001, 0);
        request.getRecord().setLong(61, 1L);
        request.getRecord().setInt(13, 2);
        request.getRecord().setInt64(20041, 20250801L);
        // Field 99 is not in the template, so it keeps the int type that setInt gave it.
        request.getRecord().setInt(99, 7);

        HsCommRecord parsed = new HsCommMessage(request.toByteArray(), null).getRecord();
        assertEquals(HsFieldItem.TYPE_INT, parsed.getField(61).getType());
        assertEquals(HsFieldItem.TYPE_LONG, parsed.getField(13).getType());
        assertEquals(HsFieldItem.TYPE_BYTES, parsed.getField(20041).getType());
        // The field travels as bytes, yet getLong still returns 20250801.
        assertEquals(20250801L, parsed.getLong(20041));
        assertEquals(HsFieldItem.TYPE_INT, parsed.getField(99).getType());
    }

    @Test
    public void brokenBodiesAndFramesAreRejected() {
        byte[] body = new HsCommMessage(null).toByteArray();
        // Cutting one byte off even an empty message's body must make the parsing constructor
        // throw IllegalArgumentException.
        byte[] cut = new byte[body.length - 1];
        System.arraycopy(body, 0, cut, 0, cut.length);
        try {
            new HsCommMessage(cut, null);
            fail("a truncated body must not parse");
        } catch (IllegalArgumentException expected) {
        }

        // Only a header is written: type byte, version short, function id, then a body length one
        // past MAX_BODY_LENGTH. readMessage must throw IOException on that length alone.
        byte[] frame = ByteBuffer.allocate(HsProtoHeader.LENGTH).put(HsSdkMessage.TYPE_MESSAGE).putShort((short) 1)
                .putInt(3001).putInt(NetworkConnection.MAX_BODY_LENGTH + 1).array();
        try {
            read(null, frame);
            fail("an oversized body length must end the stream");
        } catch (IOException expected) {
        }
    }
}
