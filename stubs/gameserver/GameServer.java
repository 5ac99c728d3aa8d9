// Stand-in for the multiplayer game server (not in this code): a plain HTTP server on loopback
// that registers players, pairs two of them in a session and relays their messages.
// Start: java -cp target/classes gameserver.GameServer PORT
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** One registered player and the messages waiting for its next poll. */
	private static class Client {
		final String playerName;
		final String playerId;
		Client partner;
		final List<byte[]> inbox = new ArrayList<byte[]>();

		Client(String playerName, String playerId) {
			this.playerName = playerName;
			this.playerId = playerId;
		}
	}

	private final HttpServer server;
	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	private int nextClientId = 1;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		byte[] body = readAll(exchange.getRequestBody());
		byte[] reply;
		synchronized (this) {
			reply = answer(path, body);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	/** The reply to one request, or null for an unknown request, client or player. */
	private byte[] answer(String[] path, byte[] body) {
		String command = path[0];
		if (command.equals("register") && path.length == 3) {
			removePlayer(path[2]);
			String clientId = Integer.toString(nextClientId++);
			clients.put(clientId, new Client(path[1], path[2]));
			return text(clientId);
		}
		if (command.equals("unregister") && path.length == 2) {
			return removePlayer(path[1]) ? text("OK") : null;
		}
		if (command.equals("players") && path.length == 2) {
			StringBuilder names = new StringBuilder();
			for (Client client : clients.values()) {
				if (!client.playerId.equals(path[1])) {
					names.append(names.length() > 0 ? "," : "").append(client.playerName);
				}
			}
			return text(names.toString());
		}
		Client client = path.length > 1 ? clients.get(path[1]) : null;
		if (client == null) {
			return null;
		}
		if (command.equals("connect") && path.length == 3) {
			for (Client remote : clients.values()) {
				if (remote != client && remote.playerName.equals(path[2])) {
					endSession(client);
					endSession(remote);
					client.partner = remote;
					remote.partner = client;
					return text("OK");
				}
			}
			return null;
		}
		if (command.equals("disconnect")) {
			endSession(client);
			return text("OK");
		}
		if (command.equals("mm")) {
			if (client.partner != null) {
				client.partner.inbox.addAll(split(body));
			}
			byte[] waiting = combine(client.inbox);
			client.inbox.clear();
			return waiting;
		}
		return null;
	}

	private boolean removePlayer(String playerId) {
		for (Map.Entry<String, Client> entry : clients.entrySet()) {
			if (entry.getValue().playerId.equals(playerId)) {
				endSession(entry.getValue());
				clients.remove(entry.getKey());
				return true;
			}
		}
		return false;
	}

	private static void endSession(Client client) {
		if (client.partner != null) {
			client.partner.partner = null;
			client.partner = null;
		}
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The client's message block: nothing for no messages; a 2-byte count of 1 and the message
	 * for one; else a 2-byte count and, for each message, a 4-byte length, a 2-byte count of 1
	 * and the message (lengths cover the count; big-endian).
	 */
	static byte[] combine(List<byte[]> messages) {
		if (messages.isEmpty()) {
			return new byte[0];
		}
		if (messages.size() == 1) {
			return ByteBuffer.allocate(2 + messages.get(0).length).putShort((short) 1).put(messages.get(0)).array();
		}
		int size = 2;
		for (byte[] message : messages) {
			size += 6 + message.length;
		}
		ByteBuffer block = ByteBuffer.allocate(size).putShort((short) messages.size());
		for (byte[] message : messages) {
			block.putInt(message.length + 2).putShort((short) 1).put(message);
		}
		return block.array();
	}

	static List<byte[]> split(byte[] data) {
		List<byte[]> messages = new ArrayList<byte[]>();
		if (data.length < 2) {
			return messages;
		}
		ByteBuffer block = ByteBuffer.wrap(data);
		int count = block.getShort();
		if (count <= 1) {
			messages.add(data.length == 2 ? new byte[0] : Arrays.copyOfRange(data, 2, data.length));
			return messages;
		}
		for (int i = 0; i < count && block.remaining() >= 6; i++) {
			byte[] message = new byte[block.getInt() - 2];
			block.getShort();
			block.get(message);
			messages.add(message);
		}
		return messages;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		GameServer gameServer = new GameServer(Integer.parseInt(args[0]));
		gameServer.start();
		System.out.println("Game server stand-in on 127.0.0.1:" + gameServer.getPort());
	}
}
