package org.talvezo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter stream that Base64-encodes or decodes bytes as they are written. Whatever is still
 * buffered only goes out through finish or close.
 */
public class Base64OutputStream
extends FilterOutputStream
{
    private boolean         breakLines;         // Break lines after 76 characters
    private byte[]          buffer;             // Buffer for holding bytes
    private int             bufferIndex;        // Index into buffer
    private int             bufferLength;       // Length of buffer (3 or 4)
    private boolean         encoding;           // Encoding or decoding
    private int             lineLength;         // Length of line produced so far
    private boolean         suspendEncoding;    // Suspend encoding
    private int             options;            // Common options for encoding
    private byte[]          decodeTable;        // Current decode table

    // Reused output block, avoids allocating a new array on every call
    private byte[]          outputBuffer;
    public Base64OutputStream(OutputStream out, int options)  {
        super(out);
        // Option bit 8 turns on line breaks and bit 1 selects encoding. Without bit 1 the stream
        // decodes.
        breakLines = ((options & 8) != 0);
        encoding = ((options & 1) != 0);
        // A block is 3 raw bytes when encoding or 4 characters when decoding, so the buffer holds
        // exactly one block.
        bufferLength = encoding ? 3 : 4;
        buffer = new byte[bufferLength];
        bufferIndex = 0;
        lineLength = 0;
        suspendEncoding = false;

        // Four bytes fit the largest block either way: 4 encoded characters, or at most 3 decoded
        // bytes.
        outputBuffer = new byte[4];
        this.options = options;
        decodeTable = Base64Codec.getDecodeTable(options);
    }  // end constructor

    public void finish() throws IOException 
    {
        // Flush the remaining partial block
        if( bufferIndex > 0 ) {
            // A leftover of 1 or 2 bytes is still encoded as one block. Decoding cannot finish 1
            // to 3 leftover characters, so that case throws.
            if( encoding ) { out.write(Base64Codec.encodeBlock( outputBuffer, buffer, bufferIndex, options)); }
            else { throw new IOException( "Base64 input not properly padded." ); }
            bufferIndex = 0;
        }}  // end finish


    @Override
    public void close() throws IOException 
    {
        // Flush and close I/O stream
        try {
            this.finish();
        } finally {
            // finish runs first so the last partial block reaches out before out is closed.
            super.close();
            buffer = null;
            out    = null;
        }
    }  // end close


    @Override
    public void write(int theByte)
            throws IOException 
    {
        // Encoding suspended?
        if( suspendEncoding ) {
            this.out.write( theByte );
            return;
        }

        // When decoding, table values above -5 are Base64 characters, -5 is white space to skip,
        // and anything else is rejected. The table index is masked to 0 through 127.
        if( encoding ) {
            // Encoding
            buffer[bufferIndex++] = (byte) theByte;
            if( bufferIndex < bufferLength ) return;    // 1 or 2 bytes is too short to encode to 4 bytes
            // Enough to encode.
            this.out.write( Base64Codec.encodeBlock( outputBuffer, buffer, bufferLength, options ) );
            // Each block adds 4 characters, so 19 blocks reach 76 and a newline follows.
            lineLength += 4;

            // Need a newline?
            if( breakLines && lineLength >= 76 ) {
                this.out.write( '\n' );
                lineLength = 0;
            }       // end if: end of line
        }       // end if: encoding
        // Decoding
        else {
            // Meaningful Base64 character? (-5 marks white space)
            if( decodeTable[ theByte & 0x007F] > -5 ) {
                buffer[bufferIndex++] = (byte) theByte;
                if( bufferIndex < bufferLength ) return;        // fewer than 4 characters cannot be decoded yet
                
                int len = Base64Codec.decodeBlock( buffer, 0, outputBuffer, 0, options );
                this.out.write( outputBuffer, 0, len );
            }
            else if( decodeTable[ theByte & 0x007F] != -5 ) {
                throw new IOException( "Invalid character in Base64 data." );
            }
            else {
                // White space returns before the reset below, so a partly filled block is kept
                // across it.
                return;
            }}   // end else: white space skip
        // Reached only after a full block has been written, so the next block starts empty.
        bufferIndex = 0;
    }  // end write


    @Override
    public void write(byte[] theBytes, int off, int len)
            throws IOException 
    {
        // Encoding suspended?
        if( suspendEncoding ) {
            // While suspended, the whole range is passed through unchanged and the buffer is not
            // touched.
            this.out.write( theBytes, off, len );
            return;
        }

        // Process each byte
        for( int i = 0; i < len; i++ ) {
            // Every byte goes through write(int), so blocks and line breaks match single-byte
            // writes.
            write( theBytes[ off + i ] );
        }
    }  // end write


}
