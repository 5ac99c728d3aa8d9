/*
 * Runs the multiplayer client against a GameServer on a free loopback port, started before and
 * stopped after each test. Each player is an Events object that turns every callback into a text
 * line on a queue, and the tests wait for those lines with expect. One test plays a whole session
 * between the static Multiplayer front end and a second MultiplayerClient. The others check the
 * order of queued messages and the pace of polling, a chunked HTTP reply read back by HTTPUtil,
 * and a client whose server has gone.
 */
package com.alriria.multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alriria.util.HTTPUtil;
import com.alriria.util.Util;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	private GameServer server;
	private String host;

	/** Records each callback as a line, in the order they come. */
	static class Events implements MultiplayerUpdateInterface, MultiplayerClientInterface {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		/**
		 * Takes lines until one equals line. Skipped lines are lost, so expect calls must follow
		 * the order in which callbacks arrive. Each poll waits up to 10 seconds, and a timeout
		 * gives null, which assertEquals then reports as a failure.
		 */
		void expect(String line) throws InterruptedException {
			String next;
			do {
				next = lines.poll(10, TimeUnit.SECONDS);
			} while (next != null && !next.equals(line));
			assertEquals(line, next);
		}

		public void onMultiplayerRegistered() { lines.add("registered"); }
		public void onMultiplayerPlayerList(String playerList) { lines.add("players " + playerList); }
		public void onMultiplayerSessionConnect() { lines.add("session"); }
		public void onMultiplayerSessionDisconnect() { lines.add("session ended"); }
		public void onMultiplayerConnect() { lines.add("connected"); }
		public void onMultiplayerDisconnect() { lines.add("disconnected"); }
		public void onMultiplayerError() { lines.add("error"); }
		public void onMultiplayerMessagesReceived(List<byte[]> messages) {
			for (byte[] message : messages) {
				lines.add("message " + new String(message));
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads it back to build host.
		server = new GameServer(0);
		server.start();
		host = "127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void twoPlayersExchangeMessagesThroughASession() throws Exception {
		Events annie = new Events();
		assertTrue(Multiplayer.initialize(RuntimeEnvironment.getApplication()));
		Multiplayer.setUpdateInterface(annie);
		assertTrue(Multiplayer.connect(host, "Annie", "id-annie"));
		annie.expect("registered");
		annie.expect("connected");

		Events bill = new Events();
		MultiplayerClient billClient = new MultiplayerClient(host, bill);
		billClient.registerPlayer("Bill", "id-bill");
		bill.expect("registered");
		billClient.openConnection();
		bill.expect("connected");

		Multiplayer.getPlayers("id-annie");
		// GameServer lists every player except the one whose id asks, so Annie sees only Bill.
		annie.expect("players Bill");
		Multiplayer.connectSession("Bill");
		annie.expect("session");

		Multiplayer.postMessage("draw");
		Multiplayer.postMessage(new byte[] {'!'});
		// Bill gets both posts in the order they were posted, whether sent as a string or as
		// bytes.
		bill.expect("message draw");
		bill.expect("message !");
		billClient.postMessage("too slow");
		annie.expect("message too slow");

		Multiplayer.disconnectSession();
		annie.expect("session ended");
		Multiplayer.disconnect();
		annie.expect("disconnected");
		billClient.closeConnection();
		bill.expect("disconnected");
	}

	private static int posts() {
		int posts = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MultiplayerClient")) {
			if (item.msg.startsWith("Post Multiplayer Message")) {
				posts++;
			}
		}
		return posts;
	}

	@Test
	public void repostedMessagesKeepTheirOrderAndPollingKeepsItsPaceAfterAPost() throws Exception {
		Events player = new Events();
		MultiplayerClient client = new MultiplayerClient(host, player);
		// m4 is queued before m1 to m3 are reposted, yet the queue must hold the reposted ones
		// first.
		client.postMessage("m4");
		client.repostMessages(Arrays.asList("m1".getBytes(), "m2".getBytes(), "m3".getBytes()));
		StringBuilder order = new StringBuilder();
		for (byte[] message : client.getMessagesToSend()) {
			order.append(new String(message)).append(' ');
		}
		assertEquals("m1 m2 m3 m4 ", order.toString());

		client.registerPlayer("Annie", "id-annie");
		player.expect("registered");
		client.openConnection();
		player.expect("connected");
		client.postMessage("hello");
		// Lets the post of hello go out before the count starts.
		Thread.sleep(300);
		int before = posts();
		// 1500 ms at one poll per 300 ms is 5 polls, and the bound of 7 leaves room for timing. A
		// 50 ms pace would give about 30.
		Thread.sleep(1500);
		// one poll per MIN_MESSAGE_POST_INTERVAL (300 ms), not one per 50 ms pass of the loop
		assertTrue(posts() - before <= 7);
		client.closeConnection();
		player.expect("disconnected");
	}

	@Test
	public void chunkedReplyComesBackByteForByte() throws Exception {
		// Bytes of 0x80 and above show that no sign or character conversion changes the reply.
		final byte[] reply = {0, 1, (byte) 0xFF, (byte) 0x80, 'A'};
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/mm/1", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A response length of 0 makes the JDK server send the body chunked, which is the case
			// under test.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		chunked.start();
		try {
			assertArrayEquals(reply, HTTPUtil.postHttpData("127.0.0.1:" + chunked.getAddress().getPort(), "mm/1", new byte[0]));
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void lostServerReportsErrorsThenDisconnectsKeepingQueuedMessages() throws Exception {
		Events player = new Events();
		MultiplayerClient client = new MultiplayerClient(host, player);
		client.registerPlayer("Annie", "id-annie");
		player.expect("registered");
		// The server is stopped after registration, so the connection and posts that follow reach
		// nothing.
		server.stop();

		client.postMessage("first");
		client.postMessage("second");
		client.openConnection();
		player.expect("error");
		player.expect("disconnected");
		// Both queued messages are still there after the disconnect.
		assertEquals(2, client.getMessagesToSend().size());
	}
}
