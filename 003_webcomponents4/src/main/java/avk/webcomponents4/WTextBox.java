/*
 * Edits one string value as a single-line input, a multi-line textarea or read-only text, and
 * reads it back from the submitted field. The rows setting picks the form: 1 gives an input, and
 * any other value gives a textarea. With masking on, a non-empty value reaches the browser only as
 * a fixed run of asterisks, and processRequest ignores a submitted field equal to that run, so the
 * stored value survives a round trip the user did not touch. setValue invalidates the component,
 * while setValueWithoutInvalidation pushes the new value to the browser by script.
 */
package avk.webcomponents4;

import avk.util.HtmlHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WTextBox extends WComponent implements DataBindingEnabled
{
  private String value;
  private int size, rows;
  private String dataBinding;
  private static String MASKED_VALUE_INDICATOR = "**********";
  private boolean maskInput = false;
 
  public WTextBox()
  {
    this.value = null;
    this.size = 0;
    this.rows = 1;
  }
  public Object getValue()
  {
    return this.value;
  }
  public void setValue(Object argValue)
  {
    // The cast throws ClassCastException for any non-String argument; null is accepted.
    this.value = (String) argValue;
    invalidate();
  }

  public void setValueWithoutInvalidation(RequestProcessingContext argContext, Object argValue)
  {
    this.value = (String) argValue;
    // The brace opened here is closed by the next script, so both calls must stay together and in
    // this order. Together they find the window by name and call WTextBox_setValue with the
    // JavaScript-encoded value.
    argContext.addOnLoadScript("{ wnd = "+getWindow().generateGetWindowJavaScript()+";");
    argContext.addOnLoadScript("wnd.WTextBox_setValue('"+makeFieldName("value")+"','"+HtmlHelper.encodeJavaScript(value)+"'); }");
  }
  
  public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException
  {
    validate();
    if (!isVisible())
      return;

    PrintWriter output = argResponse.getWriter();
    
    String fieldName = makeFieldName("value");
    String displayValue = value == null ? "" : value;
    
    if (this.isEditable())
    {
    	if (rows == 1)
      {
        output.print("<input");
            writeAttribute(output, "type", isMaskInput() ? "password" : "text");
            writeAttribute(output, "name", fieldName);
            // Masking hides only a non-empty value; a null or empty value is written as empty, so
            // the field does not look filled.
            writeAttribute(output, "value", (isMaskInput() && !isNullOrEmpty(displayValue)) ? MASKED_VALUE_INDICATOR : displayValue);
            // A size of 0 means no size is given, so null is passed instead of "0".
            writeAttribute(output, "size", size == 0 ? null : ""+size);
            writeHelpAttributes(output);
        output.print('>');
      }
      else // multi line mode
      {
        output.print("<textarea wrap='off'");
            writeAttribute(output, "name", fieldName);
            writeAttribute(output, "cols", size == 0 ? null : ""+size);
            // This branch is also reached when rows is 0, and then no rows value is passed.
            writeAttribute(output, "rows", rows == 0 ? null : ""+rows);
            writeHelpAttributes(output);
        output.print('>');
        writeText(output, displayValue, false);
        output.print("</textarea>");
      }
      if (isRequired())
      {
        writeRequiredIcon(output);
        writeAddSubmitHandler(output, "WTextBox_checkRequired", fieldName);
      }
    }
    else // !editable
    {
      // Read-only masked text always shows the asterisks, even when the value is empty.
      writeText(output, isMaskInput() ? MASKED_VALUE_INDICATOR : displayValue);
    }
    output.print("\n");
  }
  public int getSize()
  {
    return this.size;
  }
  public void setSize(int argSize)
  {
    this.size = argSize;
    invalidate();
  }

  public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext)
  {
    // This local name hides the field, which is why the assignment below uses this.value.
    String value = getFieldValue(argRequest, "value");
    if (value == null)
      return; // No change

    // An untouched masked field posts back the asterisks it was given, and storing them would
    // replace the real value.
    if (this.isMaskInput() && MASKED_VALUE_INDICATOR.equals(value))
      return; // User did not change value
    
    this.value = value;
  }
  public int getRows()
  {
    return this.rows;
  }
  public void setRows(int argRows)
  {
    this.rows = argRows;
  }
  public String getDataBinding()
  {
    return this.dataBinding;
  }
  public void setDataBinding(String argDataBinding)
  {
    this.dataBinding = argDataBinding;
  }
  public boolean isMaskInput()
  {
    return maskInput;
  }
  public void setMaskInput(boolean argMaskInput)
  {
    maskInput = argMaskInput;
  }
}
