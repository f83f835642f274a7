/*
 * Tests IBMMQClient's send paths and IBMMQConnectionPool. createPool registers QM1 and QM2 in one
 * shared table and configures the singleton pool before any test. The sync tests start a responder
 * that gets the request and puts a correlated reply; the async tests read back what the client
 * put.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.esb.adapter.client.ibmmq.util.IBMMQConnectionPool;
import com.zaldavan.sword.esb.adapter.client.transform.IXmlPackageTransformer;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IBMMQClient and IBMMQConnectionPool against the in-memory queue managers of stubs/.
 */
class IBMMQClientTest {

	private static final Hashtable<String, MQMessageParmsVO> PARAMS = new Hashtable<String, MQMessageParmsVO>();

	@BeforeAll
	static void createPool() throws Exception {
		PARAMS.put("QM1", vo("QM1", "SYNC.REQ", false));
		PARAMS.put("QM2", vo("QM2", "POOL.REQ", false));
		// The tests rely on getInstance returning this configured pool; with these arguments, QM2
		// hands out two connections before refusing, as the pool test checks.
		IBMMQConnectionPool.getInstance().setParamList(1, 2, PARAMS);
		IBMMQConnectionPool.getInstance().createConnectionPool();
	}

	/**
	 * The reply queue is the request queue plus ".REPLY", which is where the responder puts its
	 * answer; the 3000 ms reply wait gives the responder thread time to answer.
	 */
	private static MQMessageParmsVO vo(String qm, String queue, boolean async) {
		MQMessageParmsVO vo = new MQMessageParmsVO();
		vo.setQueueManagerName(qm);
		vo.setQueueName(queue);
		vo.setReplyQueueName(queue + ".REPLY");
		vo.setMessageCharacterSet(1381);
		vo.setReplyTimeOut(3000);
		vo.setAsync(async);
		return vo;
	}

	/**
	 * Opens its own queue manager connection and waits up to 3000 ms; if nothing arrives, the get
	 * throws MQException.
	 */
	private static MQMessage get(String qm, String queue) throws Exception {
		MQQueue q = new MQQueueManager(qm, null).accessQueue(queue, AccessTypeEnum.QUEUE_GET.value(), null, null, null);
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQConstants.MQGMO_WAIT;
		gmo.waitInterval = 3000;
		MQMessage msg = new MQMessage();
		q.get(msg, gmo);
		return msg;
	}

	@Test
	void syncSendXmlGetsReplyByCorrelationId() throws Exception {
		CompletableFuture<Void> responder = CompletableFuture.runAsync(() -> {
			try {
				MQMessage req = get("QM1", "SYNC.REQ");
				MQMessage reply = new MQMessage();
				// Copying the request's message ID into the correlation ID is what lets the
				// client's correlated get find this reply.
				reply.correlationId = req.messageId;
				reply.setStringProperty("SEND_MARK", "xml_type");
				reply.writeString("<reply>" + req.readStringOfByteLength(req.getDataLength()) + "</reply>");
				new MQQueueManager("QM1", null).accessQueue("SYNC.REQ.REPLY", AccessTypeEnum.QUEUE_PUT.value(), null, null, null)
						.put(reply, new MQPutMessageOptions());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Runs on the test thread while the responder waits on SYNC.REQ, so sendXML blocks until
		// the reply comes back or the wait ends.
		String reply = new IBMMQClient(PARAMS.get("QM1")).sendXML("<纳税人>张三</纳税人>");
		// Rethrows any failure in the responder, so a broken responder fails the test.
		responder.get();
		assertEquals("<reply><纳税人>张三</纳税人></reply>", reply);
	}

	@Test
	void syncSendXmlWithoutReplyTimesOut() {
		MQMessageParmsVO vo = vo("QM1", "SILENT.REQ", false);
		vo.setReplyTimeOut(200);
		// Nothing answers on SILENT.REQ.REPLY, so the 200 ms wait ends and the client's get
		// throws; 2033 is MQ's no-message-available reason code.
		MQException e = assertThrows(MQException.class, () -> new IBMMQClient(vo).sendXML("<a/>"));
		assertEquals(2033, e.reasonCode);
	}

	@Test
	void asyncSendPutsTheBeanAsXml() throws Exception {
		ESBAipAccessMessageReq req = new ESBAipAccessMessageReq();
		req.setTranSeq("SEQ-1");
		req.setNodeCode("11100");
		IBMMQClient client = new IBMMQClient(vo("QM1", "ASYNC.REQ", true));
		// send calls this transformer's bean2XML, as the failure test shows.
		client.getProducer().setXmlPackageTransformer(new JaxbTransformer());
		assertNull(client.send(req));

		MQMessage msg = get("QM1", "ASYNC.REQ");
		// The producer copies tranSeq into the session ID property and nodeCode into the node code
		// property.
		assertEquals("SEQ-1", msg.getStringProperty(AbstractIBMMQProducer.SEND_PROPERTY_SESSIONID));
		assertEquals("11100", msg.getStringProperty(AbstractIBMMQProducer.SEND_PROPERTY_NODECODE));
		assertTrue(msg.readStringOfByteLength(msg.getDataLength()).contains("<tranSeq>SEQ-1</tranSeq>"));
	}

	@Test
	void asyncSendFailureReachesTheCaller() {
		ESBAipAccessMessageReq req = new ESBAipAccessMessageReq();
		req.setTranSeq("SEQ-2");
		IBMMQClient client = new IBMMQClient(vo("QM1", "ASYNC.FAIL", true));
		client.getProducer().setXmlPackageTransformer(new JaxbTransformer() {
			@Override
			public String bean2XML(IESBAccessMessage bean) {
				throw new IllegalStateException("报文转换失败");
			}
		});
		// The exception from bean2XML reaches the caller unwrapped.
		assertThrows(IllegalStateException.class, () -> client.send(req));
	}

	@Test
	void poolHandsOutUpToItsMaximumAndTakesBack() throws Exception {
		IBMMQConnectionPool pool = IBMMQConnectionPool.getInstance();
		MQQueueManager first = pool.getMQManagerConnection("QM2");
		MQQueueManager second = pool.getMQManagerConnection("QM2");
		// QM2 already has two connections out, so a third request throws.
		assertThrows(Exception.class, () -> pool.getMQManagerConnection("QM2"));
		pool.disConnection("QM2", first);
		// A returned connection is handed out again rather than a new one being opened.
		assertSame(first, pool.getMQManagerConnection("QM2"));
		pool.disConnection("QM2", first);
		pool.disConnection("QM2", second);
	}

	/** Request beans as JAXB XML. */
	static class JaxbTransformer implements IXmlPackageTransformer {

		@Override
		public IESBAccessMessage xml2Bean(String xml, boolean isNeedValidate) {
			return JAXB.unmarshal(new StringReader(xml), ESBAipAccessMessageReq.class);
		}

		@Override
		public String bean2XML(IESBAccessMessage bean) {
			StringWriter out = new StringWriter();
			// The request bean has no root-element annotation, so it is wrapped in a JAXBElement
			// named req before marshalling.
			JAXB.marshal(new JAXBElement<ESBAipAccessMessageReq>(new QName("req"), ESBAipAccessMessageReq.class,
					(ESBAipAccessMessageReq) bean), out);
			return out.toString();
		}
	}
}
