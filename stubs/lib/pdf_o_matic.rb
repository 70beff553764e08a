# A small working replacement of outside code that is not here: the character sheet maker that
# the com.misaza.pdf integration runs from the class path (lib/pdf_o_matic.rb) and uses through
# the com.misaza.pdf.PdfOMatic interface. It has only the three methods called there.
# It reads a saved character file (.hdc) and writes a plain PDF sheet with Apache PDFBox: name and
# player, each characteristic with its levels, and each list's entries with their name, levels
# and base cost as the file holds them.

require 'java'

java_import 'org.jdom.input.SAXBuilder'
java_import 'org.apache.pdfbox.pdmodel.PDDocument'
java_import 'org.apache.pdfbox.pdmodel.PDPage'
java_import 'org.apache.pdfbox.pdmodel.PDPageContentStream'
java_import 'org.apache.pdfbox.pdmodel.common.PDRectangle'
java_import 'org.apache.pdfbox.pdmodel.font.PDType1Font'
java_import 'org.apache.pdfbox.pdmodel.font.Standard14Fonts'

class PdfOMatic
  SECTIONS = [['SKILLS', 'Skills'], ['PERKS', 'Perks'], ['TALENTS', 'Talents'],
              ['MARTIALARTS', 'Martial Arts'], ['POWERS', 'Powers'],
              ['DISADVANTAGES', 'Disadvantages'], ['EQUIPMENT', 'Equipment']]
  MARGIN = 50
  LEADING = 14

  # The folder is kept; this sheet reads nothing from it.
  def set_resource_dir(dir)
    @resource_dir = dir
  end

  def character_fifth(input, output)
    write_sheet(input, output, 'Character Sheet (5th Edition)')
  end

  def character_sixth(input, output)
    write_sheet(input, output, 'Character Sheet (6th Edition)')
  end

  private

  def write_sheet(input, output, heading)
    raise "Character file not found: #{input}" unless File.exist?(input)
    builder = SAXBuilder.new(false)
    builder.setFeature('http://xml.org/sax/features/external-general-entities', false)
    builder.setFeature('http://xml.org/sax/features/external-parameter-entities', false)
    builder.setFeature('http://apache.org/xml/features/nonvalidating/load-external-dtd', false)
    root = builder.build(java.io.File.new(input)).getRootElement

    @document = PDDocument.new
    @stream = nil
    @regular = PDType1Font.new(Standard14Fonts::FontName::HELVETICA)
    @bold = PDType1Font.new(Standard14Fonts::FontName::HELVETICA_BOLD)
    new_page
    line(heading, @bold, 16)
    info = root.getChild('CHARACTER_INFO')
    if info
      line("Name: #{info.getAttributeValue('CHARACTER_NAME')}")
      line("Player: #{info.getAttributeValue('PLAYER_NAME')}")
    end
    section(root.getChild('CHARACTERISTICS'), 'Characteristics', nil) do |e|
      row(e.getName, e.getAttributeValue('LEVELS'), nil)
    end
    SECTIONS.each do |name, title|
      section(root.getChild(name), title, 'Base Cost') do |e|
        label = e.getAttributeValue('ALIAS').to_s.strip
        label = e.getAttributeValue('XMLID').to_s if label.empty?
        label = e.getName if label.empty?
        label = "#{e.getAttributeValue('NAME')}: #{label}" unless e.getAttributeValue('NAME').to_s.strip.empty?
        label = "   #{label}" if e.getAttributeValue('PARENTID')
        row(label, e.getAttributeValue('LEVELS'), e.getAttributeValue('BASECOST'))
      end
    end
    @stream.close
    @document.save(output)
    @document.close
  end

  # A heading, a column header and one row per child element (entries of a list indented);
  # nothing for an absent or empty section.
  def section(element, title, cost_header)
    return if element.nil? || element.getChildren.isEmpty
    @y -= LEADING / 2
    line(title, @bold, 13)
    row('Name', 'Levels', cost_header, @bold)
    element.getChildren.each { |e| yield e }
  end

  def row(name, levels, cost, font = @regular)
    new_page if @y < MARGIN
    text(name.to_s, MARGIN, font, 10)
    text(levels.to_s, 380, font, 10)
    text(cost.to_s, 460, font, 10) if cost
    @y -= LEADING
  end

  def line(value, font = @regular, size = 11)
    new_page if @y < MARGIN
    text(value.to_s, MARGIN, font, size)
    @y -= size + 6
  end

  def text(value, x, font, size)
    @stream.beginText
    @stream.setFont(font, size)
    @stream.newLineAtOffset(x, @y)
    @stream.showText(value)
    @stream.endText
  end

  def new_page
    @stream.close if @stream
    page = PDPage.new(PDRectangle::LETTER)
    @document.addPage(page)
    @stream = PDPageContentStream.new(@document, page)
    @y = page.getMediaBox.getHeight - MARGIN
  end
end

PdfOMatic.new
