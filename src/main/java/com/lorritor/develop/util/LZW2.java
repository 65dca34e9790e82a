/*
 * Decodes a variable-width LZW bitstream from one file into another. Codes start at 9 bits and
 * widen up to 14; 256 clears the dictionary, 257 ends the stream, and learned entries start at
 * 258. expand(String,String) opens the files, resets the reader state and calls the stream
 * overload, which pulls codes through input_code. That overload rebuilds each string onto
 * decode_stack with decode_string, using the prefix_code and append_character tables, and writes
 * it out. Bit-buffer and table state live in instance fields, so one instance must decode one
 * stream at a time; find_match and output_code belong to the compressing side and aren't used by
 * expand.
 */
package com.lorritor.develop.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// LZW decompression (expansion) of compressed files
public class LZW2 {
    //Global definition
    private static int INIT_BITS = 9;
    /**
     * The widest code is MAXVAL(14) = 16383, which stays below TABLE_SIZE.
     */
    private static int MAX_BITS = 14;
    /**
     * Both the probe range in find_match and the index limit in decode_string use this size.
     */
    private static int TABLE_SIZE = 18041;
    /**
     * Equals 6, so a character is shifted left by 6 before being XORed with the prefix; for
     * example, 65 becomes 4160.
     */
    private static int HASHING_SHIFT = MAX_BITS - 8;

    /**
     * Largest value that fits in n bits: MAXVAL(9) = 511, MAXVAL(14) = 16383.
     */
    public int MAXVAL(int n) {
        return (1 << n) - 1;
    }

    //Flag variable
    private static int CLEAR_TABLE = 256;
    /**
     * Codes 0-255 stand for single bytes, so after the clear and terminator codes the first
     * learned string gets 258.
     */
    private static int FIRST_CODE = CLEAR_TABLE + 2;
    private static int TERMINATOR = CLEAR_TABLE + 1;
    private static int CHECK_TIME = 100;
    /**
     * The last code the current width can express; reaching it triggers widening in expand.
     */
    long max_code;
    int num_bits;
    long checkpoint;
    long bytes_in, bytes_out;
    int output_bit_count;
    int input_bit_count;
    long output_bit_buffer;
    int input_bit_buffer;//Buffer bit
    int input_eof_reads;//Reads past the end of the input


    /**
     * Holds one decoded string reversed: its last byte at the lowest index and its first byte at
     * the highest.
     */
    int decode_stack[] = new int[4000];
    int decode_stack_pos = 0;
    /**
     * Entry c means the string of prefix_code[c] followed by byte append_character[c]; code_value
     * is read only by find_match.
     */
    int[] code_value;
    int[] prefix_code;
    int[] append_character;

    public LZW2() {
        InitGlobalVar();
        code_value = new int[TABLE_SIZE];
        prefix_code = new int[TABLE_SIZE];
        append_character = new int[TABLE_SIZE];
        for (int I = 0; I < TABLE_SIZE; ++I) {
            code_value[I] = 0;
            prefix_code[I] = 0;
            append_character[I] = 0;
        }
    }


    //Initialization variables
    void InitGlobalVar() {
        // Resets width and counters only; the input bit buffer is reset separately in
        // expand(String,String).
        num_bits = INIT_BITS;
        bytes_in = bytes_out = 0L;
        checkpoint = CHECK_TIME;
        max_code = MAXVAL(num_bits);
    }


    //Later compression process
    public int find_match(int hash_prefix, int hash_character) {
        int index, offset;
        // For example, prefix 300 with character 65 gives 4160 ^ 300 = 4460; the largest result,
        // 16383, stays inside the table.
        index = (hash_character << HASHING_SHIFT) ^ hash_prefix;
        // Probing steps backward by TABLE_SIZE - index with wraparound; index 0 uses step 1,
        // because a step of TABLE_SIZE would land on the same slot.
        offset = (index == 0) ? (1) : (TABLE_SIZE - index);
        while (true) {
            // Returns the first slot holding -1 or the slot already holding this prefix and
            // character pair.
            if (code_value[index] == -1) {
                return index;
            }
            if (prefix_code[index] == hash_prefix && append_character[index] == hash_character) {
                return index;
            }
            index -= offset;
            if (index < 0)
                index += TABLE_SIZE;
        }
    }

    /**
     * Walks from code back through its prefixes, writing each appended byte upward, until a
     * single-byte code 0-255 is reached and written last. The returned index points at that first
     * byte; for example, if 258 is (65,66), it writes 66 then 65 and returns offset+1.
     */
    Integer decode_string(int buffer[], int offset, int code) {
        int count = 0;
        while (code > 255) {
            // A code outside the table means corrupt input; null makes expand stop with false.
            if (code >= TABLE_SIZE)
                return null;
            buffer[offset++] = append_character[code];
            code = prefix_code[code];
            // Bounds the walk so a cycle in corrupted tables can't loop forever.
            if (count++ >= 4000)
                return null;
        }
        buffer[offset] = code;
        return offset;
    }

    /*----------------------- Routines Used During Expansion -----------------------*/


    /*------------------------------------------------------------------------*/
    /*                                                                        */
    /*     Read one code from the input file.                                 */
    /*                                                                        */
    /*------------------------------------------------------------------------*/
    int input_code(BufferedInputStream input_file) throws IOException {
        // Refills until at least 25 bits sit left-aligned in the 32-bit buffer, so a full 14-bit
        // code is always there.
        while (input_bit_count <= 24) {
            int next = input_file.read();
            // Past the end only fill bytes are read; more than four means no real bits are left.
            if (next < 0 && ++input_eof_reads > 4)
                throw new EOFException("no terminator code");
            // At end of input next is -1, which sets every bit from this position upward; the
            // compound assignment narrows the long back to int.
            input_bit_buffer |= (long) next << (24 - input_bit_count);
            input_bit_count += 8;
        }
        int return_value = input_bit_buffer;
        // Drops the code just taken so the next code is left-aligned again.
        input_bit_buffer = (input_bit_buffer << num_bits);
        input_bit_count -= num_bits;
        // Unsigned shift keeps only the top num_bits bits; for example, at 9 bits it shifts right
        // by 23, giving 0-511.
        return (return_value >>> (32 - num_bits));
    }

    /*------------------------------------------------------------------------*/
    /*                                                                        */
    /*     Write one code to the output file.                                 */
    /*                                                                        */
    /*------------------------------------------------------------------------*/
    void output_code(FileOutputStream file_out, int code) throws IOException {
        // Places the code just below the bits already queued at the top of a 32-bit window, then
        // writes whole bytes from bits 24-31.
        output_bit_buffer |= (long) code << (32 - num_bits - output_bit_count);
        output_bit_count += num_bits;
        while (output_bit_count >= 8) {
            file_out.write((int) (output_bit_buffer >> 24));
            output_bit_buffer <<= 8;
            output_bit_count -= 8;
            bytes_out++;
        }
    }

    /*------------------------------------------------------------------------*/
    /*                                                                        */
    /*     Unsqueeze a file.                                                  */
    /*                                                                        */
    /*------------------------------------------------------------------------*/
    public boolean expand(String inPath, String outPath) throws IOException {
        boolean ret = false;
        if (inPath == null || outPath == null) {
            return ret;
        }
        File inFile = new File(inPath);
        File outFile = new File(outPath);
        BufferedInputStream input_file = new BufferedInputStream(new FileInputStream(inFile));
        BufferedOutputStream output_file = new BufferedOutputStream(new FileOutputStream(outFile));
        // Reset here so a reused instance carries no leftover bits or end-of-input reads from an
        // earlier run.
        InitGlobalVar();
        input_bit_count = 0;
        input_bit_buffer = 0;
        input_eof_reads = 0;
        try {
            ret = expand(input_file, output_file);
        } finally {
            // Closing the buffered output flushes the decoded bytes even when decoding throws.
            output_file.close();
            input_file.close();
        }
        return ret;
    }

    boolean expand(BufferedInputStream input_file, BufferedOutputStream output_file) throws IOException {
        boolean stacking;
        Integer next_code, new_code, old_code;
        int character = 0;
        Integer string;
        next_code = FIRST_CODE;
        new_code = old_code = 0;
        // While stacking, the next code starts a fresh dictionary: it is a literal byte, written
        // as-is, and no entry is added.
        stacking = true;
        System.out.println("Expanding\n");
        int count = 0;

        // Code 257 ends decoding with true; running out of input throws EOFException from
        // input_code instead.
        while ((new_code = input_code(input_file)) != TERMINATOR) {
            if (stacking) {
                character = old_code = new_code;
                output_file.write(new_code);
                stacking = false;
            } else {
                // After a clear, width returns to 9 bits and codes restart at 258; the code after
                // it is taken as a literal.
                if (new_code == CLEAR_TABLE) {
                    num_bits = INIT_BITS;
                    next_code = FIRST_CODE;
                    max_code = MAXVAL(num_bits);
                    stacking = true;
                    continue;
                }
                if (++count >= 1000) {
                    count = 0;
                }
                // A code not yet defined can only be the previous string plus its own first byte,
                // so that byte goes at the base and the previous string is decoded above it. For
                // example, a previous "AB" followed by the next unassigned code outputs "ABA".
                if (new_code >= next_code) {
                    decode_stack[decode_stack_pos] = character;
                    string = decode_string(decode_stack, decode_stack_pos + 1, old_code);
                } else {
                    string = decode_string(decode_stack, decode_stack_pos, new_code);
                }
                if (string == null) {
                    System.out.println("-------------- error:string == null --------------------");
                    return false;
                }
                // The highest filled slot holds the first byte of the current string; it becomes
                // the appended byte of the new entry.
                character = decode_stack[string];
                // Writing from the top index down to the base restores forward order.
                while (string >= decode_stack_pos)
                    output_file.write(decode_stack[string--]);
                // At 14 bits, once entry 16383 is added, next_code exceeds max_code and the
                // dictionary stays fixed until a clear code.
                if (next_code <= max_code) {
                    prefix_code[next_code] = old_code;
                    append_character[next_code++] = character;

                    // Width grows one step early, when next_code equals max_code. For example, at
                    // 9 bits, after entry 510 next_code is 511, so the following code is read with
                    // 10 bits; the encoder must widen at the same point.
                    if (next_code == max_code && num_bits < MAX_BITS) {
                        max_code = MAXVAL(++num_bits);
                    }
                }
                old_code = new_code;
            }
        }
        return true;
    }

    /**
     * Decodes one hard-coded file, then prints the MD5 of the result minus its last 32 bytes, each
     * digest byte as two hex digits.
     */
    public static void main(String[] args) throws IOException {
        LZW2 lzw = new LZW2();
        if (!lzw.expand("C:\\Users\\Administrator\\Desktop\\Omega1.pac", "C:\\Users\\Administrator\\Desktop\\dis.pac")) {
            System.out.println("---------- false -------------");
        } else {
            System.out.println("--------write ok -----------");
        }
        MD5ForFile md5ForFile = new MD5ForFile();
        byte[] md5 = md5ForFile.md5("C:\\Users\\Administrator\\Desktop\\dis.pac");
        System.out.printf("\n");
        for (int i = 0; i < md5.length; i++) {
            System.out.printf("%02x ", md5[i]);
        }
    }
}
