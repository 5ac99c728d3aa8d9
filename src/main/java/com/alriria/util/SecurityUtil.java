package com.alriria.util;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA helpers for signed data: keys are X.509-encoded and given as hex strings.
 */
public class SecurityUtil {
	private static final String LOG_TAG = "SecurityUtil";

	/**
	 * Verification uses SHA-1 with DSA, so signers must use the same algorithm.
	 */
	private static final String DSA_SIGNATURE_ALGORITHM = "SHA1withDSA";

	/**
	 * Gives null when the string is not a valid DSA public key.
	 */
	public static PublicKey dsaLoadPublicKey(String publicKeyHex) {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Util.parseHexString(publicKeyHex));
			return KeyFactory.getInstance("DSA").generatePublic(keySpec);
		} catch (GeneralSecurityException e) {
			Log.e(LOG_TAG, "Exception loading public key", e);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Exception loading public key", e);
		}
		return null;
	}

	/**
	 * Gives false for a bad or malformed signature, or a missing key.
	 */
	public static boolean dsaVerifySignature(byte[] data, byte[] signature, PublicKey publicKey) {
		try {
			java.security.Signature verifier = java.security.Signature.getInstance(DSA_SIGNATURE_ALGORITHM);
			verifier.initVerify(publicKey);
			verifier.update(data);
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			Log.e(LOG_TAG, "Exception verifying signature", e);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Exception verifying signature", e);
		}
		return false;
	}
}
