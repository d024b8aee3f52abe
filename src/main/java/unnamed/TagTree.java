/*
 * Makes a deep copy of an object tree using Castor XML class descriptors. copyTree resolves the
 * descriptor for the runtime class, builds a new instance through its public no-argument
 * constructor, and copies each described field through its FieldHandler. Immutable fields are
 * copied as values, with optional clearing of Address and TagName and an optional fresh OID. Other
 * fields are copied by recursing into any TagTree values, and the same resolver is passed down
 * every recursive call.
 */
package unnamed;

import com.brinono.cgate.tag.base.DeepTreeCopyException;

import java.lang.reflect.Constructor;
import java.util.Date;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLContext;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorResolverImpl;

public class TagTree extends ObjectLock {

    public Object copyTree(XMLClassDescriptorResolverImpl xdr, boolean clearAddress, boolean newOid) throws DeepTreeCopyException{

        if (xdr == null)
        {
            // A null resolver is replaced by one using this class's loader and a fresh
            // XMLContext's internal context. Passing it to the recursive calls shares it across
            // the whole tree.
            xdr = new XMLClassDescriptorResolverImpl();
            xdr.setClassLoader(this.getClass().getClassLoader());
            xdr.setInternalContext(new XMLContext().getInternalContext());
        }

        XMLClassDescriptor xcd = null;
        Object n = null;
        try
        {
            xcd = xdr.resolve (getClass ().getName());
        }
        catch (ResolverException re)
        {
            throw new DeepTreeCopyException("Descriptor resolve failed: " + re.getMessage());
        }

        if (xcd == null)
        {
            throw new DeepTreeCopyException("can not get descriptor for base of tree");
        }
        //create empty instance of ourself

        try
        {
            // Every class in the tree needs a public no-argument constructor. Any failure here is
            // wrapped in a DeepTreeCopyException that does not carry the original message.
            Constructor dc = getClass().getConstructor();
            n = dc.newInstance();
        }
        catch (Exception ie)
        {
            throw new DeepTreeCopyException("constructing copy of me failed");
        }

        //for each of our fields, get the values of those fields move on to
        //look at that object to see if it in turn is a tree type that needs
        //the same treatment (recursively call self)
        FieldDescriptor[] fd = xcd.getFields();
        Object val;
        Object nval;
        for (int inx =0; inx<fd.length; inx++)
        {
            nval = null;
            XMLFieldDescriptor handler = (XMLFieldDescriptor) fd[inx];
            FieldHandler fh = handler.getHandler();

            // Immutable fields are copied as values and never recursed into.
            if (handler.isImmutable())
            {
                // When clearAddress is set, both Address and TagName are set to null in the copy.
                // When newOid is set, OID gets a value from UuidGenerator.generate().
                if (clearAddress && handler.getXMLName().equals("Address"))
                {
                    nval = null;
                } else if (clearAddress && handler.getXMLName().equals("TagName"))
                {
                    nval = null;
                } else if (newOid && handler.getXMLName().equals("OID"))
                {
                    nval = UuidGenerator.generate();
                } else if (handler.getFieldType() == Date.class &&
                            fh.getValue(this) == null)
                {
                    nval = null;
                } else
                    nval = fh.getValue(this);

                fh.setValue(n, nval);
            }
            else
            {
                if (handler.isMultivalued())
                {
                    // setValue is called once per element, not with the whole array. Each TagTree
                    // element is copied recursively and every other element is passed as is.
                    Object []vals = (Object [])fh.getValue(this);
                    for (int j = 0; j< vals.length; j++)
                    {
                        if (vals[j] instanceof TagTree)
                        {
                            nval = ((TagTree)vals[j]).copyTree(xdr, clearAddress, newOid);
                        }
                        else
                            nval = vals[j];
                        fh.setValue(n, nval);
                    }
                }
                else
                {
                    val = fh.getValue(this);
                    // A single value that is a TagTree is copied recursively with the same flags.
                    // Anything else, including null, is shared by reference with the copy.
                    if (val instanceof TagTree)
                    {
                        nval = ((TagTree)val).copyTree(xdr, clearAddress, newOid);
                    }
                    else
                        nval = val;
                    fh.setValue(n, nval);
                }
            }


        }

        return n;
    }

}
