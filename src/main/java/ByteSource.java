/**
 * Opening any path always fails, throwing an exception about missing package information.
 */
public final class ByteSource
{
    public final byte[] open(String path) throws Exception
    {
        throw new Exception("Data package error: No package files information found");
    }
}
