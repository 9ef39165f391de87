/*
 * RSA helpers for generating a key pair into two files, loading keys back from such files, and
 * running data through the cipher block by block. A key file holds two serialized BigIntegers,
 * modulus then exponent. encrypt uses the private key and decrypt the public key, so decrypt
 * expects data encrypted under the private key that matches its public key. The String and Base64
 * variants wrap these byte-level calls with m_keyEncoding text conversion and ASCII Base64.
 */
package com.bratenor.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

import org.bouncycastle.util.encoders.Base64;

public class RsaMethods {

	/**
	 * Charset name used to turn plaintext strings into bytes before encryption and decrypted bytes
	 * back into strings. Both sides must use the same charset.
	 */
	public String m_keyEncoding;

	private PublicKey m_pubKey;
	private PrivateKey m_privKey;

	/**
	 * A null path leaves that key unset, so an instance given only one key file supports only the
	 * operation that uses that key.
	 */
	public RsaMethods(String publicKeyFullFilePath, String privateKeyFullFilePath, String keyEncoding) throws IOException {
		m_keyEncoding = keyEncoding;
		if (publicKeyFullFilePath != null) {
			m_pubKey = readPublicKeyFromFile(publicKeyFullFilePath);
		}
		if (privateKeyFullFilePath != null) {
			m_privKey = readPrivateKeyFromFile(privateKeyFullFilePath);
		}
	}

	public RsaMethods(PublicKey pubKey, PrivateKey privKey, String keyEncoding) {
		m_pubKey = pubKey;
		m_privKey = privKey;
		m_keyEncoding = keyEncoding;
	}

	/**
	 * Creates only the immediate parent directory of the path, because mkdir does not create
	 * missing ancestors.
	 */
	private static void createFileDir(String fullFilePath) {
		// create dir if needed...
		File fileFullPath = new File(fullFilePath);
		new File(fileFullPath.getParent()).mkdir();
	}

	/**
	 * keySize is the modulus length in bits, passed to KeyPairGenerator. Each key is split into a
	 * modulus/exponent spec so that saveToFile stores plain numbers rather than encoded keys.
	 */
	public static void GenerateKeys(String publicKeyFullFilePath, String privateKeyFullFilePath, int keySize)
			throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(keySize);
		KeyPair kp = kpg.genKeyPair();
		Key publicKey = kp.getPublic();
		Key privateKey = kp.getPrivate();

		KeyFactory fact = KeyFactory.getInstance("RSA");
		RSAPublicKeySpec pub = fact.getKeySpec(publicKey, RSAPublicKeySpec.class);
		RSAPrivateKeySpec priv = fact.getKeySpec(privateKey, RSAPrivateKeySpec.class);

		createFileDir(publicKeyFullFilePath);
		SdkLog.Log("Writing publick key");
		saveToFile(publicKeyFullFilePath, pub.getModulus(), pub.getPublicExponent());

		createFileDir(privateKeyFullFilePath);
		SdkLog.Log("Writing private key");
		saveToFile(privateKeyFullFilePath, priv.getModulus(), priv.getPrivateExponent());
	}

	public static void saveToFile(String fileName, BigInteger mod, BigInteger exp) throws IOException {
		// File layout is two serialized BigIntegers, modulus first and then exponent; both readers
		// expect exactly this order.
		ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		try {
			SdkLog.Log("mod=" + mod.toString());
			oout.writeObject(mod);
			// the exponent may be a private one, so it is not logged
			oout.writeObject(exp);
		} catch (Exception e) {
			// A failure while writing becomes an unchecked RuntimeException, and the finally block
			// still closes the stream.
			throw new RuntimeException("Unexpected error", e);
		} finally {
			oout.close();
		}
	}

	private PublicKey readPublicKeyFromFile(String keyFileName) throws IOException {
		PublicKey pubKey = null;
		ObjectInputStream oin = null;
		// A missing or unreadable file throws IOException here, before the try block, so it
		// reaches the constructor's caller directly.
		BufferedInputStream bufd = new BufferedInputStream(new FileInputStream(keyFileName));
		try {
			try {
				oin = new ObjectInputStream(new BufferedInputStream(bufd));
				// The casts fail if the file holds other objects. That failure and any
				// key-building error are rethrown as a RuntimeException below.
				BigInteger mod = (BigInteger) oin.readObject();
				BigInteger exp = (BigInteger) oin.readObject();
				SdkLog.Log("mod=" + mod.toString());
				SdkLog.Log("exp=" + exp.toString());

				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);
				KeyFactory fact = KeyFactory.getInstance("RSA");
				pubKey = fact.generatePublic(keySpec);
			} catch (Exception e) {
				throw new RuntimeException("Spurious serialisation error", e);
			}
		} finally {
			if (oin != null) {
				oin.close();
			}
		}
		return pubKey;
	}

	private PrivateKey readPrivateKeyFromFile(String keyFileName) throws IOException {
		PrivateKey privKey = null;
		ObjectInputStream oin = null;
		BufferedInputStream bufd = new BufferedInputStream(new FileInputStream(keyFileName));
		try {
			try {
				oin = new ObjectInputStream(bufd);
				BigInteger mod = (BigInteger) oin.readObject();
				BigInteger exp = (BigInteger) oin.readObject();
				SdkLog.Log("mod=" + mod.toString());

				RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(mod, exp);
				KeyFactory fact = KeyFactory.getInstance("RSA");
				privKey = fact.generatePrivate(keySpec);
			} catch (Exception e) {
				throw new RuntimeException("Spurious serialisation error", e);
			}
		} finally {
			if (oin != null) {
				oin.close();
			}
		}
		return privKey;
	}

	/**
	 * Splits source into chunks of the cipher's block size, runs doFinal on each chunk and
	 * concatenates the outputs, since an RSA cipher handles at most one block per doFinal call.
	 * Example: 250 bytes with a block size of 117 give blocksNum 2, plus 1 for the remainder, so
	 * the chunks are 117, 117 and 16 bytes.
	 */
	private byte[] doFinalByBlocks(byte[] source, Cipher cpr) throws IllegalBlockSizeException, BadPaddingException {
		int blockSize = cpr.getBlockSize();
		int blocksNum = source.length / blockSize;
		if ((source.length % blockSize) > 0) {
			blocksNum += 1;
		}

		// This is only the initial capacity; the buffer grows as output blocks are appended.
		ByteArrayBuffer resultBuf = new ByteArrayBuffer(source.length * 4);
		for (int i = 0; i < blocksNum; i++) {
			int currBlockSize = blockSize;
			// Only the last chunk can be shorter than blockSize.
			if ((source.length - (i * blockSize)) < blockSize) {
				currBlockSize = source.length - (i * blockSize);
			}

			byte dataChunk[] = new byte[currBlockSize];
			System.arraycopy(source, i * blockSize, dataChunk, 0, currBlockSize);
			byte[] newEnc = cpr.doFinal(dataChunk);
			resultBuf.append(newEnc, 0, newEnc.length);
		}

		return resultBuf.toByteArray();
	}

	public byte[] encrypt(byte[] data)
			throws IOException,
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			InvalidKeyException,
			IllegalBlockSizeException,
			BadPaddingException {
		// do the encryption
		Cipher cipher = Cipher.getInstance("RSA");
		// Data encrypted with the private key is recovered only with the matching public key,
		// which decrypt uses.
		cipher.init(Cipher.ENCRYPT_MODE, m_privKey);
		byte[] cipherData = doFinalByBlocks(data, cipher);
		return cipherData;
	}

	public byte[] encrypt(String data)
			throws IOException,
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			InvalidKeyException,
			IllegalBlockSizeException,
			BadPaddingException {
		// encrypt data
		byte dataBuff[] = data.getBytes(this.m_keyEncoding);
		return encrypt(dataBuff);
	}

	public String encryptToBase64String(String data)
			throws IOException,
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			InvalidKeyException,
			IllegalBlockSizeException,
			BadPaddingException {

		byte dataBuff[] = encrypt(data);
		// Base64 output is pure ASCII, so decoding it as ASCII loses nothing;
		// decryptBase64ToString reverses this step.
		return new String(Base64.encode(dataBuff), "ASCII");
	}

	public byte[] decrypt(byte data[]) throws IOException,
											  NoSuchAlgorithmException,
											  NoSuchPaddingException,
											  InvalidKeyException,
											  IllegalBlockSizeException,
											  BadPaddingException {
		// decrypt data
		Cipher cipher = Cipher.getInstance("RSA");
		// The input is split by this cipher's block size, so decryption recovers the plaintext
		// only when that size equals the length of each ciphertext block that encrypt produced.
		cipher.init(Cipher.DECRYPT_MODE, m_pubKey);
		byte uncipherData[] = doFinalByBlocks(data, cipher);
		return uncipherData;
	}

	public String decryptToString(byte data[]) throws IOException,
													  NoSuchAlgorithmException,
													  NoSuchPaddingException,
													  InvalidKeyException,
													  IllegalBlockSizeException,
													  BadPaddingException {

		// decrypt data
		byte uncipherData[] = decrypt(data);
		return new String(uncipherData, this.m_keyEncoding);
	}

	public String decryptBase64ToString(String data) throws IOException,
															NoSuchAlgorithmException,
															NoSuchPaddingException,
															InvalidKeyException,
															IllegalBlockSizeException,
															BadPaddingException {

		// Reverses encryptToBase64String: ASCII bytes, then Base64 decode, then block-wise
		// decrypt, then text decoding with m_keyEncoding.
		byte dataBuff[] = data.getBytes("ASCII");
		dataBuff = Base64.decode(dataBuff);
		return decryptToString(dataBuff);
	}

}
