/*
 * Tests ESBMQClient with sync and async producers, and ESBmqConnectionPool. configurePool fetches
 * the pool from ESBConnectionPoolFactory, caps it at two connections per name and registers ESBQM
 * and ESBQM2. Each test builds a client from a producer and a request queue, while the get and
 * reply helpers act as the far side.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldavan.sword.esb.comm.connpool.AccessTypeEnum;
import com.zaldavan.sword.esb.comm.connpool.ConnectionFactoryType;
import com.zaldavan.sword.esb.comm.connpool.ESBConnectionPoolException;
import com.zaldavan.sword.esb.comm.connpool.ESBConnectionPoolFactory;
import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnection;
import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnectionPool;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;
import com.zaldavan.sword.esb.comm.vo.Head;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.zaldavan.sword.esb.comm.vo.VPTDataEntry;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ESBMQClient over the ESB connection pool, against the in-memory queue managers of stubs/.
 */
class ESBMQClientTest {

	private static ESBmqConnectionPool pool;

	@BeforeAll
	static void configurePool() {
		Hashtable<String, MQMessageParmsVO> params = new Hashtable<String, MQMessageParmsVO>();
		// ESBQM2 has its own key, but its VO still names ESBQM; the pool uses the key as the queue
		// manager name, and only the pool test uses ESBQM2.
		params.put("ESBQM", vo("REQ"));
		params.put("ESBQM2", vo("REQ"));
		// The cast needs the factory to return an ESBmqConnectionPool for the IBM MQ type.
		pool = (ESBmqConnectionPool) ESBConnectionPoolFactory.getInstance()
				.getESBConnection(ConnectionFactoryType.IBMMQConnection.getValue());
		// Caps each queue manager name at two open connections, which the pool test uses up.
		pool.setParamList(2, params);
	}

	private static MQMessageParmsVO vo(String queue) {
		MQMessageParmsVO vo = new MQMessageParmsVO();
		vo.setQueueManagerName("ESBQM");
		vo.setQueueName(queue);
		vo.setReplyQueueName(queue + ".REPLY");
		vo.setReplyTimeOut(3000);
		return vo;
	}

	private static ESBMQClient client(AbstractESBMQProducer producer, String queue) {
		// Every VO here names ESBQM and replies on the request queue plus ".REPLY".
		producer.setMqParamVo(vo(queue));
		return new ESBMQClient(producer);
	}

	private static MQMessage get(String queue) throws Exception {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQConstants.MQGMO_WAIT;
		gmo.waitInterval = 3000;
		MQMessage msg = new MQMessage();
		new MQQueueManager("ESBQM", null).accessQueue(queue, AccessTypeEnum.QUEUE_GET.value(), null, null, null).get(msg, gmo);
		return msg;
	}

	/**
	 * Sends raw bytes when data is given and a Java-serialized object otherwise; copying the
	 * request's message ID into the correlation ID is what lets the sync producer's get find the
	 * reply.
	 */
	private static void reply(String queue, MQMessage request, byte[] data, Object object) throws Exception {
		MQMessage reply = new MQMessage();
		reply.correlationId = request.messageId;
		if (data != null) {
			reply.write(data);
		} else {
			reply.writeObject(object);
		}
		new MQQueueManager("ESBQM", null).accessQueue(queue, AccessTypeEnum.QUEUE_PUT.value(), null, null, null)
				.put(reply, new MQPutMessageOptions());
	}

	@Test
	void syncSendXmlGetsReplyFromReplyQueue() throws Exception {
		CompletableFuture<Void> responder = CompletableFuture.runAsync(() -> {
			try {
				MQMessage req = get("XML.REQ");
				// getMessageLength covers the whole body, so readFully takes all of it.
				byte[] body = new byte[req.getMessageLength()];
				req.readFully(body);
				// Decoding and encoding with GBK means the assertion holds only if the client also
				// writes and reads GBK.
				reply("XML.REQ.REPLY", req, ("<回执>" + new String(body, "GBK") + "</回执>").getBytes("GBK"), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Runs while the responder waits on XML.REQ; the reply goes to XML.REQ.REPLY, where the
		// sync producer waits for it.
		String reply = client(new ESBMQSynchProducer(), "XML.REQ").sendXML("<tiripPackage>税款</tiripPackage>");
		responder.get();
		assertEquals("<回执><tiripPackage>税款</tiripPackage></回执>", reply);
	}

	@Test
	void syncSendObjectGetsReturnBean() throws Exception {
		ESBAipAccessMessageReq req = new ESBAipAccessMessageReq();
		req.setYwsjbs("YW-1");
		CompletableFuture<Void> responder = CompletableFuture.runAsync(() -> {
			try {
				MQMessage msg = get("OBJ.REQ");
				ESBAipReturnMessageRes res = new ESBAipReturnMessageRes();
				// The request arrives as a serialized ESBAipAccessMessageReq, and the reply echoes
				// its ywsjbs so the round trip can be checked.
				res.setYwsjbs(((ESBAipAccessMessageReq) msg.readObject()).getYwsjbs());
				reply("OBJ.REQ.REPLY", msg, null, res);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ESBAipReturnMessageRes res = (ESBAipReturnMessageRes) client(new ESBMQSynchProducer(), "OBJ.REQ").send(req);
		responder.get();
		assertEquals("YW-1", res.getYwsjbs());
	}

	@Test
	void asyncSendXmlPutsThePackage() throws Exception {
		// The async producer puts the text and returns null without waiting for a reply.
		assertNull(client(new ESBMQASynchProducer(), "ASYNC.REQ").sendXML("<tiripPackage>1</tiripPackage>"));
		MQMessage msg = get("ASYNC.REQ");
		assertEquals("<tiripPackage>1</tiripPackage>", msg.readStringOfByteLength(msg.getDataLength()));
	}

	@Test
	void asyncSendXmlSplitsAVehiclePurchaseTaxEntryIntoPackages() throws Exception {
		VPTDataEntry entry = new VPTDataEntry();
		entry.setMessageHead(new Head());
		// 200000 bytes exceed one package, so the body is split: 130048 bytes go in the first
		// package and 200000 - 130048 = 69952 in the second, each after a 1024-byte head.
		entry.setMessageBody(new byte[200000]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(entry);
		}
		// The serialized entry goes in as Base64 text, the form that stringToObject decodes.
		client(new ESBMQASynchProducer(), "VPT.REQ").sendXML(Base64.getEncoder().encodeToString(out.toByteArray()));
		assertEquals(1024 + 130048, get("VPT.REQ").getMessageLength());
		assertEquals(1024 + 200000 - 130048, get("VPT.REQ").getMessageLength());
	}

	@Test
	void asyncSendXmlAnnouncesOnlyThePackagesItSends() throws Exception {
		VPTDataEntry entry = new VPTDataEntry();
		entry.setMessageHead(new Head());
		// Exactly 130048 bytes fit in one package, so only one is sent and its head must announce
		// one.
		entry.setMessageBody(new byte[130048]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(entry);
		}
		client(new ESBMQASynchProducer(), "VPT1.REQ").sendXML(Base64.getEncoder().encodeToString(out.toByteArray()));
		// The head is the first 1024 bytes; splitting on "|" needs escaping because "|" is a regex
		// metacharacter, and index 3 is messageNum.
		byte[] head = new byte[1024];
		get("VPT1.REQ").readFully(head);
		// contentId|messageId|sessionId|messageNum|...
		assertEquals("1", new String(head, "GBK").split("\\|")[3]);
	}

	@Test
	void poolHandsOutUpToItsMaximumAndTakesBack() throws Exception {
		ESBmqConnection first = pool.getConnection("ESBQM2");
		ESBmqConnection second = pool.getConnection("ESBQM2");
		// Both calls open a new connection because none has been returned yet.
		assertNotSame(first, second);
		assertThrows(ESBConnectionPoolException.class, () -> pool.getConnection("ESBQM2"));
		pool.close("ESBQM2", second);
		// The closed connection is reused rather than a new one being opened.
		assertSame(second, pool.getConnection("ESBQM2"));
		// Gives both back so no connection stays on loan.
		pool.close("ESBQM2", first);
		pool.close("ESBQM2", second);
	}
}
