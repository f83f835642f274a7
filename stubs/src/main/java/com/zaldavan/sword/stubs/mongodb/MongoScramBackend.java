/*
 * Checks a SCRAM-SHA-1 login for a single user whose keys, built on a salt drawn anew at each
 * construction, live only in memory, so every new instance gives a different salt; a MongoDB
 * server keeps its users and their salted keys in a stored collection.
 */
package com.zaldavan.sword.stubs.mongodb;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for a MongoDB server with one user: the in-memory backend of mongo-java-server (which has no
 * authentication) plus the server side of MongoDB's SCRAM-SHA-1 login (saslStart/saslContinue), the mechanism
 * the 2.x driver's DB.authenticate picks for a server of version 3.0 (what mongo-java-server reports).
 * Only the login is checked; operations are not restricted to logged-in connections.
 */
public class MongoScramBackend extends MemoryBackend {

    private static final int ITERATIONS = 10000;

    private final String user;

    private final byte[] salt = new byte[16];

    private final byte[] storedKey;

    private final byte[] serverKey;

    /** per connection: "client-first-bare,server-first" while the proof is awaited, "" once it is accepted */
    private final Map<Channel, String> conversations = new ConcurrentHashMap<Channel, String>();

    public MongoScramBackend(String user, String password) {
        this.user = user;
        new SecureRandom().nextBytes(salt);
        try {
            // MongoDB salts the digest md5hex(user:mongo:password), not the password itself
            String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                    (user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8))));
            byte[] salted = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(digest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
            storedKey = MessageDigest.getInstance("SHA-1").digest(hmac(salted, "Client Key"));
            serverKey = hmac(salted, "Server Key");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public CompletionStage<Document> handleCommandAsync(Channel channel, String database, String command, Document query) {
        // The database argument and the request's mechanism field are ignored here, so a login on
        // any database with any mechanism name enters this SCRAM exchange, whereas MongoDB checks
        // the user against the named database and rejects mechanisms it does not support.
        if (command.equals("saslStart") || command.equals("saslContinue")) {
            try {
                return CompletableFuture.completedFuture(sasl(channel, command,
                        new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8)));
            } catch (MongoServerError ex) {
                return CompletableFuture.failedFuture(ex);
            }
        }
        return super.handleCommandAsync(channel, database, command, query);
    }

    private Document sasl(Channel channel, String command, String payload) {
        String reply;
        boolean done = false;
        if (command.equals("saslStart")) {
            // client-first: n,,n=<user>,r=<client nonce>
            String bare = payload.substring(payload.indexOf("n=", 1));
            if (!bare.startsWith("n=" + user + ",r=")) {
                throw failed();
            }
            byte[] nonce = new byte[24];
            new SecureRandom().nextBytes(nonce);
            reply = "r=" + bare.substring(bare.indexOf(",r=") + 3) + Base64.getEncoder().encodeToString(nonce) + ",s="
                    + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
            conversations.put(channel, bare + "," + reply);
        } else {
            String first = conversations.remove(channel);
            if (first == null) {
                throw failed();
            } else if (first.isEmpty()) {
                // the proof was accepted in the step before: the conversation ends
                reply = "";
                done = true;
            } else {
                // client-final: c=biws,r=<nonce>,p=<proof>; proof XOR ClientSignature is the ClientKey, whose SHA-1 is StoredKey
                int p = payload.lastIndexOf(",p=");
                String nonce = first.substring(first.lastIndexOf(",r=") + 3, first.indexOf(",s="));
                if (p < 0 || !payload.startsWith("c=biws,r=" + nonce + ",")) {
                    throw failed();
                }
                String authMessage = first + "," + payload.substring(0, p);
                byte[] clientKey = Base64.getDecoder().decode(payload.substring(p + 3));
                byte[] signature = hmac(storedKey, authMessage);
                for (int i = 0; i < clientKey.length && i < signature.length; i++) {
                    clientKey[i] ^= signature[i];
                }
                if (!MessageDigest.isEqual(storedKey, sha1(clientKey))) {
                    throw failed();
                }
                conversations.put(channel, "");
                reply = "v=" + Base64.getEncoder().encodeToString(hmac(serverKey, authMessage));
            }
        }
        Document result = new Document("conversationId", 1);
        result.put("done", done);
        result.put("payload", new BinData(reply.getBytes(StandardCharsets.UTF_8)));
        result.put("ok", 1.0);
        return result;
    }

    private static MongoServerError failed() {
        return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
